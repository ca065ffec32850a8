/*
 * A filter that refuses every message, whatever its content.
 */
package com.avast.utils.logging.fraction;

public class NeverAllowFilter<TYPE> implements FractionLogger.Filter<TYPE> {

	@Override
	public boolean isAllowed(TYPE message) {
		return false;
	}

}
