/*
 * Checks that the TimeRounder singletons floor a UTC millisecond time to the start of its minute,
 * hour, day, week, month or year and report a fixed unit length, and that FractionRounder splits
 * another rounder's unit into equal parts.
 */
package com.avast.utils.time

import com.avast.utils.time.rounder._
import org.joda.time.{DateTime, DateTimeZone}
import org.junit.Assert._
import org.junit.Test

class TimeRounderTest {

  /**
   * Building times in UTC keeps the expected values independent of the machine's default zone.
   */
  private def utc(y: Int, mo: Int, d: Int, h: Int = 0, mi: Int = 0, s: Int = 0, ms: Int = 0): Long =
    new DateTime(y, mo, d, h, mi, s, ms, DateTimeZone.UTC).getMillis

  // Thursday 2015-07-16 10:37:42.123 UTC
  private val time = utc(2015, 7, 16, 10, 37, 42, 123)

  @Test
  def roundersFloorToTheirUnitInUtc(): Unit = {
    assertEquals(utc(2015, 7, 16, 10, 37), MinuteRounder.INSTANCE.roundToTimeUnitStart(time))
    assertEquals(utc(2015, 7, 16, 10), HourRounder.INSTANCE.roundToTimeUnitStart(time))
    assertEquals(utc(2015, 7, 16), DayRounder.INSTANCE.roundToTimeUnitStart(time))
    // Weeks start on Monday: Thursday the 16th floors to Monday the 13th.
    assertEquals(utc(2015, 7, 13), WeekRounder.INSTANCE.roundToTimeUnitStart(time))
    assertEquals(utc(2015, 7, 1), MonthRounder.INSTANCE.roundToTimeUnitStart(time))
    assertEquals(utc(2015, 1, 1), YearRounder.INSTANCE.roundToTimeUnitStart(time))
    assertEquals(60000L, MinuteRounder.INSTANCE.getTimeUnitDuration)
    assertEquals(3600000L, HourRounder.INSTANCE.getTimeUnitDuration)
    assertEquals(86400000L, DayRounder.INSTANCE.getTimeUnitDuration)
    assertEquals(7 * 86400000L, WeekRounder.INSTANCE.getTimeUnitDuration)
    // Month and year lengths are fixed at 31 and 366 days, whatever the actual month or year.
    assertEquals(31 * 86400000L, MonthRounder.INSTANCE.getTimeUnitDuration)
    assertEquals(366 * 86400000L, YearRounder.INSTANCE.getTimeUnitDuration)
  }

  @Test
  def fractionRounderSplitsTheUnderlyingUnit(): Unit = {
    // One hour in 4 parts gives 900000 ms per unit; 10:37:42.123 floors to 10:30, and the boundary
    // 10:45 maps to itself.
    val quarter = new FractionRounder(HourRounder.INSTANCE, 4)
    assertEquals(900000L, quarter.getTimeUnitDuration)
    assertEquals(utc(2015, 7, 16, 10, 30), quarter.roundToTimeUnitStart(time))
    assertEquals(utc(2015, 7, 16, 10, 45), quarter.roundToTimeUnitStart(utc(2015, 7, 16, 10, 45)))
  }

  @Test
  def fractionRounderRejectsFewFractionsAndBrokenRounders(): Unit = {
    try {
      // A fraction count of 1 is rejected.
      new FractionRounder(DayRounder.INSTANCE, 1)
      fail()
    } catch {
      case _: IllegalArgumentException =>
    }
    // This rounder returns a start after its input, t + 1; FractionRounder answers that with
    // IllegalStateException.
    val broken = new TimeRounder {
      override def getTimeUnitDuration: Long = 1000
      override def roundToTimeUnitStart(t: Long): Long = t + 1
    }
    try {
      new FractionRounder(broken, 2).roundToTimeUnitStart(time)
      fail()
    } catch {
      case _: IllegalStateException =>
    }
  }
}
