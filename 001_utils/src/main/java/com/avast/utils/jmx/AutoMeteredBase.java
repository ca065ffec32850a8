/*
 * Base for classes whose metric fields are registered automatically: init, run as a PostConstruct
 * callback, passes this object, the subclass's registry and a naming function to
 * AutoMetrics.createAutoMetrics.
 */
package com.avast.utils.jmx;

import com.codahale.metrics.MetricRegistry;
import com.google.common.base.Function;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

public abstract class AutoMeteredBase {

  protected abstract MetricRegistry getMetricRegistry();

  protected String getMetricName(String fieldName) {
    return ClickMonPackageNameFactory.name(getClass(), fieldName, null);
  }

  @PostConstruct
  public void init() throws Exception {
    AutoMetrics.createAutoMetrics(this, getMetricRegistry(), new Function<String, String>() {
      @Nullable
      @Override
      public String apply(String input) {
        return getMetricName(input);
      }
    });
  }
}
