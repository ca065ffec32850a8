/*
 * A filter that passes every message, ignoring its content.
 */
package com.avast.utils.logging.fraction;

public class AlwaysAllowFilter<TYPE> implements FractionLogger.Filter<TYPE> {

	@Override
	public boolean isAllowed(TYPE message) {
		return true;
	}

}
