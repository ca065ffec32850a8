/*
 * Contracts for logging only the messages that a Filter admits, which a RealLogger then writes.
 */
package com.avast.utils.logging.fraction;

public interface FractionLogger<TYPE> {

	void logFraction(TYPE message);

	interface RealLogger<TYPE> {
		void logAlways(TYPE message);
	}

	interface Filter<TYPE> {
		boolean isAllowed(TYPE message);
	}
}
