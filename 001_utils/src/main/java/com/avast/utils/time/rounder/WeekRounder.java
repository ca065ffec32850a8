package com.avast.utils.time.rounder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Week rounder for rounding timestamps to the begin of particular week. Weeks start with monday by default.
 *
 */
public class WeekRounder implements TimeRounder {
	public static final TimeRounder INSTANCE = new WeekRounder();

	private WeekRounder() {}

	@Override
	public long getTimeUnitDuration() {
		// Seven days = 604800000 ms.
		return TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		// In UTC the week floor is Monday 00:00 of the ISO week that holds the timestamp.
		DateTime sourceTime = new DateTime(time, DateTimeZone.UTC);
		DateTime timeUnitStart = sourceTime.weekOfWeekyear().roundFloorCopy();
		return timeUnitStart.getMillis();
	}
}
