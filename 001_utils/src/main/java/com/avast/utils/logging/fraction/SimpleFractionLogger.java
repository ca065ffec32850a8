/*
 * Logs a message only when its filter allows it, asking the filter exactly once per message before
 * handing it to the real logger.
 */
package com.avast.utils.logging.fraction;

public class SimpleFractionLogger<TYPE> implements FractionLogger<TYPE> {

	private final FractionLogger.Filter<TYPE> filter;
	private final FractionLogger.RealLogger<TYPE> realLogger;

	public SimpleFractionLogger(FractionLogger.Filter<TYPE> filter, FractionLogger.RealLogger<TYPE> realLogger) {
		this.filter = filter;
		this.realLogger = realLogger;
	}

	@Override
	public void logFraction(TYPE message) {
		if (filter.isAllowed(message)) {
			realLogger.logAlways(message);
		}
	}

}
