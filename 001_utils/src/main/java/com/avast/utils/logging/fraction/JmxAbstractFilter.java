/*
 * Registers each filter over JMX while it is being constructed, by name unless the name is null or
 * empty; this runs before any subclass field is set.
 */
package com.avast.utils.logging.fraction;

import com.avast.jmx.MyDynamicBean;

public abstract class JmxAbstractFilter<TYPE> implements FractionLogger.Filter<TYPE> {


	public JmxAbstractFilter(String jmxName) {
		if (jmxName == null || jmxName.isEmpty()) {
			MyDynamicBean.exposeAndRegisterSilently(this);
		} else {
			MyDynamicBean.exposeAndRegisterSilently(jmxName, this);
		}
	}
}
