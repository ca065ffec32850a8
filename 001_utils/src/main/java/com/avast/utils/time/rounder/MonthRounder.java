/*
 * Floors a millisecond timestamp to midnight UTC on the first day of its month. It reports the
 * longest possible month as the unit duration.
 */
package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Month rounder for rounding timestamps to the begin of particular month.
 *
 */
public class MonthRounder implements TimeRounder {
	public static final TimeRounder INSTANCE = new MonthRounder();

	private MonthRounder() {}

	@Override
	public long getTimeUnitDuration() {
		// Always 31 days (2,678,400,000 ms), even for shorter months.
		return TimeUnit.MILLISECONDS.convert(31, TimeUnit.DAYS);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		// For example, 3,000,000,000 (February 1970) floors to 2,678,400,000, the start of 1
		// February.
		DateTime timeUnitStart = sourceTime.monthOfYear().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
