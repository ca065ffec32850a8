/*
 * Floors a millisecond timestamp to midnight UTC on 1 January of its year. It reports a leap-year
 * length as the unit duration.
 */
package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Year rounder for rounding timestamps to the begin of particular year.
 *
 */
public class YearRounder implements TimeRounder {
	public static final TimeRounder INSTANCE = new YearRounder();

	private YearRounder() {}

	@Override
	public long getTimeUnitDuration() {
		// Always 366 days (31,622,400,000 ms), the longest possible year.
		return TimeUnit.MILLISECONDS.convert(366, TimeUnit.DAYS);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		// For example, 40,000,000,000 falls in 1971 and floors to 31,536,000,000, which is 365
		// days after the epoch.
		DateTime timeUnitStart = sourceTime.yearOfCentury().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
