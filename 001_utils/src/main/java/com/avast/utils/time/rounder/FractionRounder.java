package com.avast.utils.time.rounder;

/**
 * Rounder for rounding timestamps according to fractions of other more usual rounder.
 *
 */
public class FractionRounder implements TimeRounder {
	private final TimeRounder rounder;
	private final int fractions;

	/**
	 * Fewer than two fractions is rejected, because one fraction would just repeat the underlying
	 * rounder.
	 */
	public FractionRounder(TimeRounder rounder, int fractions) {
		if (fractions < 2)
			throw new IllegalArgumentException("Number of fractions must be greater than one: " + fractions);
		this.rounder = rounder;
		this.fractions = fractions;
	}

	@Override
	public long getTimeUnitDuration() {
		return rounder.getTimeUnitDuration() / fractions;
	}

	@Override
	public long roundToTimeUnitStart(long time) {
		// Example: an hour rounder with 4 fractions gives 900000 ms, so 10:37 goes from 10:00
		// through 10:15 and 10:30 up to 10:45, then back to 10:30.
		long step = getTimeUnitDuration();
		long candidate = rounder.roundToTimeUnitStart(time);

		// The stepping below only moves forward, so a start later than the timestamp could never
		// be corrected.
		if (candidate > time)
			throw new IllegalStateException("Broken underlying rounder: " + rounder.getClass() + ", " + candidate + " should be <= " + time);

		// fast forward to the nearest value that is greater than the searched timestamp
		for (; candidate <= time; candidate = candidate + step);

		// and then rollback to be lower or equal
		return candidate - step;
	}
}
