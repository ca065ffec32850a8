package com.avast.utils.logging.fraction;

import com.avast.utils.logging.fraction.FractionLogger.RealLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes messages at INFO level through SLF4J, optionally with a fixed prefix.
 */
public class InfoLogger<TYPE> implements RealLogger<TYPE> {

	protected final String logMessagePrefix;
	protected final Logger logger;


	public InfoLogger() {
		this("", "");
	}

	public InfoLogger(String logMessagePrefix) {
		this("", logMessagePrefix);
	}

	public InfoLogger(String loggerNameSuffix, String logMessagePrefix) {
		this.logMessagePrefix = logMessagePrefix;
		// An empty suffix keeps the plain class logger name; otherwise the name is the class name
		// plus "." and the suffix.
		if (loggerNameSuffix.isEmpty()) {
			logger = LoggerFactory.getLogger(getClass());
		} else {
			logger = LoggerFactory.getLogger(getClass().getName() + "." + loggerNameSuffix);
		}
	}


	@Override
	public void logAlways(TYPE message) {
		// Skips building the string when INFO is disabled; message must not be null once INFO is
		// on.
		if (logger.isInfoEnabled()) {
			logger.info(logMessagePrefix.isEmpty() ? message.toString() : logMessagePrefix + message.toString());
		}
	}

}
