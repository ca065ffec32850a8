package com.avast.utils.time

/**
 * SystemClock returns milliseconds; other implementations should use that unit.
 */
trait Clock {

  /**
    * @return A long value representing the current epoch timestamp.
    */
  def epoch: Long
}
