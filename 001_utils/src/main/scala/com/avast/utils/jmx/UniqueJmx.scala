/*
 * Keeps mname results unique through a map shared by every instance: the first request for a name
 * gets it unchanged, and later requests get suffixes -1, -2 and so on.
 */
package com.avast.utils.jmx

import java.util.concurrent.ConcurrentHashMap

import scala.collection.concurrent
import scala.collection.JavaConverters._

// appends a numeric suffix to metric names that were already handed out
trait UniqueJmx extends CommonJmx {

  final private val InitialSuffix = 1

  override protected[this] def mname(str: String): String = {
    val metricName = super.mname(str)

    UniqueJmx.jmxNames.putIfAbsent(metricName, InitialSuffix) match {
      case Some(suffix) =>
        metricName + "-" + cas(metricName, suffix)
      case None =>
        metricName
    }
  }

  /**
   * Compare-and-set loop: it claims the suffix by bumping the stored counter, and if another
   * thread bumped it first, it retries with the current value.
   */
  private def cas(metricName: String, suffix: Int): Int = {
    val replaced = UniqueJmx.jmxNames.replace(metricName, suffix, suffix + 1)

    if (replaced) suffix else cas(metricName, UniqueJmx.jmxNames(metricName))
  }
}

object UniqueJmx {
  private val jmxNames: concurrent.Map[String, Int] = new ConcurrentHashMap[String, Int]().asScala
}
