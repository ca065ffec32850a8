/*
 * Samples messages at random: each one passes with probability fraction/base, and both can be
 * changed over JMX, so the defaults (0 of 100) let nothing through.
 */
package com.avast.utils.logging.fraction;

import com.avast.jmx.JMXProperty;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class JmxFractionFilter<TYPE> extends JmxAbstractFilter<TYPE> {

	public static final int DEFAULT_BASE = 100;

	public static final int DEFAULT_FRACTION = 0;

	private final Random random = new Random();

	/**
	 * Must stay positive, since Random.nextInt throws IllegalArgumentException for a bound of zero
	 * or less.
	 */
	@JMXProperty(setable = true, description = "Log message if random(base) < fraction")
	private final AtomicInteger base = new AtomicInteger(DEFAULT_BASE);

	@JMXProperty(setable = true, description = "Log message if random(base) < fraction")
	private final AtomicInteger fraction = new AtomicInteger(DEFAULT_FRACTION);

	public JmxFractionFilter() {
		this(null, DEFAULT_BASE, DEFAULT_FRACTION);
	}

	public JmxFractionFilter(int base, int fraction) {
		this(null, base, fraction);
	}

	public JmxFractionFilter(String jmxName) {
		this(jmxName, DEFAULT_BASE, DEFAULT_FRACTION);
	}

	public JmxFractionFilter(String jmxName, int base, int fraction) {
		super(jmxName);
		this.base.set(base);
		this.fraction.set(fraction);
	}

	@Override
	public boolean isAllowed(TYPE message) {
		// nextInt yields 0 to base-1; with base 100 and fraction 5, only draws 0 to 4 pass, about
		// 5%, and any fraction at or above base passes all.
		return random.nextInt(base.get()) < fraction.get();
	}

}
