package com.avast.utils.jmx

import com.avast.jmx.MyDynamicBean
import com.codahale.metrics.{Gauge, MetricRegistry, Timer}

trait CommonJmx {

  protected[this] def initJmxPublisher(): Unit = {
    MyDynamicBean.exposeAndRegisterSilently(this)
  }

  protected[this] def metricsDomain: String

  protected[this] def mname(str: String): String =
    // E.g. class com.avast.Foo, str "hits", domain "com.avast" gives "Foo.hits"; names outside the
    // domain stay fully qualified.
    MetricRegistry.name(getClass, str).stripPrefix(metricsDomain + ".")

  /** Creates gauge with a constant value */
  protected[this] def staticGauge[T](value: T): Gauge[T] = {
    new Gauge[T] {
      override def getValue: T = value
    }
  }

  /**
   * block is re-evaluated on every read.
   */
  protected[this] def gauge[T](block: => T): Gauge[T] = {
    new Gauge[T] {
      override def getValue: T = block
    }
  }

  /**
    * Counts invocations and duration of `block` (in nanoseconds)
    *
    * @param successTimer Common invocations success meter
    * @param errorTimer   Time of invocations that threw an exception, won't be counted if null
    * @param block        Function block to be counted
    */
  protected[this] def time[T](successTimer: Timer, errorTimer: Timer = null)(block: => T): T = {
    // Started before the block and stopped only on failure, so successful calls record nothing in
    // errorTimer.
    val errorContext = Option(errorTimer).map(_.time())

    try {
      val successContext = successTimer.time()
      val result = block
      successContext.stop()

      result
    } catch {
      // Errors that are not Exceptions propagate without stopping either timer.
      case e: Exception =>
        errorContext.foreach(_.stop())
        throw e
    }
  }
}
