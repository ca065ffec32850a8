/*
 * The Clock uses system wall time, so epoch gives milliseconds since the Unix epoch.
 */
package com.avast.utils.time

object SystemClock extends Clock {
  override def epoch: Long = System.currentTimeMillis()
}
