/*
 * Marks fields for runtime reflection, with an optional metric name that defaults to an empty
 * string.
 */
package com.avast.utils.jmx;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface AutoMetric {
  String name() default "";
}
