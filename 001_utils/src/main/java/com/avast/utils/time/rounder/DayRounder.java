/*
 * Floors a millisecond timestamp to midnight UTC of its day and reports a fixed one-day length, so
 * FractionRounder can split a day into equal steps.
 */
package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Day rounder for rounding timestamps to the begin of particular day.
 *
 */
public class DayRounder implements TimeRounder {
	public static final TimeRounder INSTANCE = new DayRounder();

	private DayRounder() {}

	@Override
	public long getTimeUnitDuration() {
		// Equals 86,400,000 ms.
		return TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		// Uses UTC, not a local zone: 90,000,000 (01:00 on 2 January 1970) floors to 86,400,000.
		DateTime timeUnitStart = sourceTime.dayOfMonth().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
