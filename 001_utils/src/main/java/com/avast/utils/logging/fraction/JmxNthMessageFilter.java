/*
 * Passes every Nth message by counting calls, with N and the counter both readable and settable
 * over JMX; the default N of Integer.MAX_VALUE lets almost nothing through.
 */
package com.avast.utils.logging.fraction;

import com.avast.jmx.JMXProperty;

import java.util.concurrent.atomic.AtomicInteger;

public class JmxNthMessageFilter<TYPE> extends JmxAbstractFilter<TYPE> {

	public static final int DEFAULT_LOG_NTH_MESSAGE = Integer.MAX_VALUE;

	@JMXProperty(setable = true, description = "Log message if ++messages % logNthMessage == 0")
	private final AtomicInteger logNthMessage = new AtomicInteger(DEFAULT_LOG_NTH_MESSAGE);

	/**
	 * Shared across threads; incrementAndGet gives each call its own count.
	 */
	@JMXProperty(setable = true, description = "Log message if ++messages % logNthMessage == 0")
	private final AtomicInteger messages = new AtomicInteger(0);

	public JmxNthMessageFilter() {
		this(null, DEFAULT_LOG_NTH_MESSAGE);
	}

	public JmxNthMessageFilter(int logNthMessage) {
		this(null, logNthMessage);
	}

	public JmxNthMessageFilter(String jmxName) {
		this(jmxName, DEFAULT_LOG_NTH_MESSAGE);
	}

	public JmxNthMessageFilter(String jmxName, int logNthMessage) {
		super(jmxName);
		this.logNthMessage.set(logNthMessage);
	}


	@Override
	public boolean isAllowed(TYPE message) {
		// With logNthMessage 3, calls 3, 6 and 9 pass; a value of zero makes the modulo throw
		// ArithmeticException.
		return messages.incrementAndGet() % logNthMessage.get() == 0;
	}

}
