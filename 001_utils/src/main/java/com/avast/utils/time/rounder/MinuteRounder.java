/*
 * Floors a millisecond timestamp to the start of its UTC minute and reports the minute length,
 * 60,000 ms, as the unit duration.
 */
package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Minute rounder for rounding timestamps to the begin of particular minute.
 *
 */
public class MinuteRounder implements TimeRounder {
	/**
	 * The class holds no state, so every caller shares this single instance.
	 */
	public static final TimeRounder INSTANCE = new MinuteRounder();

	private MinuteRounder() {}

	@Override
	public long getTimeUnitDuration() {
		return TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		// Drops seconds and milliseconds: 90,000 floors to 60,000, and an exact minute boundary is
		// returned unchanged.
		DateTime timeUnitStart = sourceTime.minuteOfHour().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
