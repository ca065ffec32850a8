/*
 * Floors a millisecond timestamp to the start of its UTC hour and gives the hour length as a fixed
 * step in milliseconds.
 */
package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Hour rounder for rounding timestamps to the begin of particular hour.
 *
 */
public class HourRounder implements TimeRounder {
	/**
	 * The class holds no state, and the private constructor makes this one instance the only way
	 * to get it.
	 */
	public static final TimeRounder INSTANCE = new HourRounder();

	private HourRounder() {}

	@Override
	public long getTimeUnitDuration() {
		return TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		// For example, 5,400,000 (01:30 UTC) floors to 3,600,000.
		DateTime timeUnitStart = sourceTime.hourOfDay().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
