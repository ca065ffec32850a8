/*
 * Stand-in for com.avast.jmx.JMXProperty of the maker's JMX library, which no registry serves.
 */
package com.avast.jmx;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field or a getter that MyDynamicBean shows as an attribute.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface JMXProperty {
    String name() default "";

    boolean setable() default false;

    String description() default "";
}
