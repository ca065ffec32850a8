package com.avast.utils.repeat;

import com.codahale.metrics.Meter;

import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Class wrapping your code so it will be executed again after an error happens.
 *
 */
public class RepeaterOnError {
	private final Class<? extends Exception> retryOnThisExceptionType;
	private final int maxRetries;
	private final long baseDelayBetweenRetries;
	private final Logger logger;
	private final String logMessage;
	private final Meter retriesMeter;
	private final boolean increaseDelays;

	/**
	 * Creates new instance
	 * @param retryOnThisExceptionType exception class which to retry on, other will be thrown outside the wrapper
	 * @param maxRetries maximum number of retries
	 * @param baseDelayBetweenRetries base delay between retries, might be multiplied based on the increaseDelay value
	 * @param logger logger to use
	 * @param logMessage message to be logged each time retry is executed
	 * @param retriesMeter meter to track retries, cannot be null
	 * @param increaseDelays if true, delay is increased on each retry
	 */
	public RepeaterOnError(final Class<? extends Exception> retryOnThisExceptionType, final int maxRetries, final long baseDelayBetweenRetries, 
			final Logger logger, final String logMessage, final Meter retriesMeter, final boolean increaseDelays) {
		this.retryOnThisExceptionType = retryOnThisExceptionType;
		this.maxRetries = maxRetries;
		this.baseDelayBetweenRetries = baseDelayBetweenRetries;
		this.logger = logger;
		this.logMessage = logMessage;
		this.retriesMeter = retriesMeter;
		this.increaseDelays = increaseDelays;
	}

	/**
	 * Executes the wrapped code and possibly retry
	 * 
	 * @param operation operation to be executed
	 * @return returned object
	 * @throws Exception if the operation and all its retries failed, or it failed with a non-retried exception
	 */
	public <T> T retryOnError(Callable<T> operation) throws Exception {
		try {
			return operation.call();
		} catch (final Exception e) {
			// Only the first failure is tested against the type; any other exception is rethrown
			// at once without a retry.
			if (retryOnThisExceptionType.isInstance(e)) {
				Exception lastException = e;
				// Retries are counted from 1, so the operation runs at most maxRetries + 1 times;
				// zero or a negative maxRetries means no retry.
				int i = 1;
				while (i <= maxRetries) {
					long sleep = baseDelayBetweenRetries;
					if (increaseDelays) {
						// Linear growth: with base 100 ms the sleeps are 100, 200, 300 ms for
						// retries 1, 2, 3.
						sleep = i * baseDelayBetweenRetries;
					}
	
					logger.warn("{}: sleeping {} ms, retry #{}", logMessage, sleep, i, lastException);
	
					retriesMeter.mark();
					
					try {
						Thread.sleep(sleep);
					} catch (InterruptedException ee) {
						logger.debug("Thread sleep interrupted: {} ms, {}", sleep, logMessage, ee);
						Thread.currentThread().interrupt();
						throw ee;
					}
	
					try {
						return operation.call();
					} catch (final Exception ee) {		
						if (retryOnThisExceptionType.isInstance(ee)) {
							lastException = ee;
						} else {
							throw ee;
						}
					}
	
					i++;
				}
				// After the last retry the most recent matching exception is thrown, not the first
				// one.
				throw lastException;
			} else {
				throw e;
			}
		}
	}
}
