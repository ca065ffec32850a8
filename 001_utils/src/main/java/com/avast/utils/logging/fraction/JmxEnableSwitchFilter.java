/*
 * An on/off filter that can be switched over JMX and ignores message content; it starts off, so
 * nothing passes until it is enabled.
 */
package com.avast.utils.logging.fraction;

import com.avast.jmx.JMXProperty;

import java.util.concurrent.atomic.AtomicBoolean;

public class JmxEnableSwitchFilter<TYPE> extends JmxAbstractFilter<TYPE> {

	public static final boolean DEFAULT_STATE = false;

	/**
	 * An AtomicBoolean lets a value written over JMX be seen by threads already calling isAllowed.
	 */
	@JMXProperty(setable = true, description = "Log message if enable == true")
	private final AtomicBoolean enable = new AtomicBoolean(DEFAULT_STATE);

	public JmxEnableSwitchFilter() {
		this(null, DEFAULT_STATE);
	}

	public JmxEnableSwitchFilter(boolean enable) {
		this(null, enable);
	}

	public JmxEnableSwitchFilter(String jmxName) {
		this(jmxName, DEFAULT_STATE);
	}

	public JmxEnableSwitchFilter(String jmxName, boolean enable) {
		super(jmxName);
		// Set after registration, so the constructor argument overrides DEFAULT_STATE.
		this.enable.set(enable);
	}

	@Override
	public boolean isAllowed(TYPE message) {
		return enable.get();
	}

}
