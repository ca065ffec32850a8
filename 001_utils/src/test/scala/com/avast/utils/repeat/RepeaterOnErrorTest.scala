/*
 * Exercises RepeaterOnError.retryOnError, which calls a Callable, retries only exceptions of the
 * configured class up to the given count with a fixed or growing delay, marks the Meter on each
 * retry, and lets other exceptions through at once. Failing throws its given exceptions in order
 * and then returns "done".
 */
package com.avast.utils.repeat

import java.io.IOException
import java.util.concurrent.Callable

import com.codahale.metrics.Meter
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

class RepeaterOnErrorTest {

  private val logger = LoggerFactory.getLogger(classOf[RepeaterOnErrorTest])

  /**
   * The nth call throws the nth exception while any remain; calls records how many calls were
   * made.
   */
  private class Failing(failures: Exception*) extends Callable[String] {
    var calls = 0
    override def call(): String = {
      calls += 1
      if (calls <= failures.length) throw failures(calls - 1) else "done"
    }
  }

  @Test
  def retriesTheGivenTypeWithFixedDelay(): Unit = {
    val meter = new Meter
    val op = new Failing(new IOException("1"), new IOException("2"))
    val start = System.currentTimeMillis()
    // Two IOExceptions with 3 retries allowed: the third call succeeds, the meter is marked twice,
    // and two 50 ms waits take at least 100 ms.
    assertEquals("done", new RepeaterOnError(classOf[IOException], 3, 50, logger, "test", meter, false).retryOnError(op))
    assertEquals(3, op.calls)
    assertEquals(2L, meter.getCount)
    assertTrue(System.currentTimeMillis() - start >= 100)
  }

  @Test
  def growingDelaysAndLastFailureRethrown(): Unit = {
    val meter = new Meter
    val op = new Failing(new IOException("1"), new IOException("2"), new IOException("3"))
    val start = System.currentTimeMillis()
    try {
      // With 2 retries, all three calls fail, the third exception ("3") comes out, and the meter
      // counts the two retries.
      new RepeaterOnError(classOf[IOException], 2, 50, logger, "test", meter, true).retryOnError(op)
      fail()
    } catch {
      case e: IOException => assertEquals("3", e.getMessage)
    }
    // 50 ms then 100 ms
    assertTrue(System.currentTimeMillis() - start >= 150)
    assertEquals(3, op.calls)
    assertEquals(2L, meter.getCount)
  }

  @Test
  def otherExceptionsAreRethrownAtOnce(): Unit = {
    val meter = new Meter
    // The first op throws IllegalStateException on its first call. The second retries its
    // IOException once and then hits IllegalStateException on call 2. The shared meter therefore
    // ends at 1.
    for (op <- Seq(new Failing(new IllegalStateException("first")), new Failing(new IOException("1"), new IllegalStateException("second")))) {
      try {
        new RepeaterOnError(classOf[IOException], 5, 1, logger, "test", meter, false).retryOnError(op)
        fail()
      } catch {
        case e: IllegalStateException => assertEquals(op.calls, if (e.getMessage == "first") 1 else 2)
      }
    }
    assertEquals(1L, meter.getCount)
  }
}
