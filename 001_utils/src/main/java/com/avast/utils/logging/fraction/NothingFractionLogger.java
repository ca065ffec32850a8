/*
 * A fraction logger that drops every message without consulting any filter or writer.
 */
package com.avast.utils.logging.fraction;

public class NothingFractionLogger<TYPE> implements FractionLogger<TYPE> {

	@Override
	public void logFraction(TYPE message) {

	}

}
