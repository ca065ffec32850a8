/*
 * Mixing classes call initMetrics so that AutoMetrics registers metrics for this object's fields
 * in the subclass's registry, named by metricNaming.
 */
package com.avast.utils.jmx

import com.codahale.metrics.MetricRegistry

trait AutoMetered {

  def initMetrics(): Unit = {
    AutoMetrics.createAutoMetrics(this, metricRegistry)(fieldName => metricNaming(fieldName))
  }

  protected def metricRegistry: MetricRegistry

  protected def metricNaming(fieldName: String): String = ClickMonPackageNameFactory.name(getClass, fieldName, null)
}
