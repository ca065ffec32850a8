/*
 * Stand-in for com.avast.jmx.JMXOperation of the maker's JMX library, which no registry serves.
 */
package com.avast.jmx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method that MyDynamicBean offers as an operation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXOperation {
    String description() default "";
}
