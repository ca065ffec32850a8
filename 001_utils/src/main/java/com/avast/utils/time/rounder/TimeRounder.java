package com.avast.utils.time.rounder;

/**
 * Rounder takes given timestamp and move it to the beginning of particular time unit. Size and range of the time unit is defined by implementing class.
 *
 */
public interface TimeRounder {
	/**
	 * Returns duration of supported time unit for given rounder in milliseconds. If the underlying
	 * time unit has variable size, the maximal possible duration is returned. For example, day
	 * time unit is returned as 24 * 60 * 60 * 1000. Month time unit is returned as 31 days long.
	 */
	public long getTimeUnitDuration();

	/**
	 * Returns timestamp of the beginning of the time unit for the given timestamp.
	 */
	public long roundToTimeUnitStart(long time);	
}
