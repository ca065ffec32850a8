/*
 * Checks that ConcurrentAccessRestrictor serializes jobs sharing a key, lets jobs on different
 * keys overlap, and frees a key after its job throws. Jobs are submitted to a four-thread pool and
 * their futures are read with a timeout.
 */
package com.avast.utils.concurrency

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{Callable, CountDownLatch, Executors, TimeUnit}

import org.junit.Assert._
import org.junit.Test

class ConcurrentAccessRestrictorTest {

  private val pool = Executors.newFixedThreadPool(4)

  /**
   * Runs job through restrictConcurrentAccess on the four-thread pool, so up to four callers
   * contend at once.
   */
  private def submit(restrictor: ConcurrentAccessRestrictor[Int], key: String)(job: => Int) =
    pool.submit(new Callable[Int] {
      override def call(): Int = restrictor.restrictConcurrentAccess(key, new Callable[Int] {
        override def call(): Int = job
      })
    })

  @Test
  def sameKeyRunsOneAtATime(): Unit = {
    val restrictor = new ConcurrentAccessRestrictor[Int]
    val running = new AtomicInteger()
    val maxRunning = new AtomicInteger()
    // Each job raises running, keeps the highest value seen and sleeps 20 ms; a maximum of 1 means
    // no two overlapped, and the sum 36 shows every job ran.
    val futures = (1 to 8).map { i =>
      submit(restrictor, "same") {
        maxRunning.accumulateAndGet(running.incrementAndGet(), new java.util.function.IntBinaryOperator {
          override def applyAsInt(a: Int, b: Int): Int = Math.max(a, b)
        })
        Thread.sleep(20)
        running.decrementAndGet()
        i
      }
    }
    assertEquals((1 to 8).sum, futures.map(_.get(10, TimeUnit.SECONDS)).sum)
    assertEquals(1, maxRunning.get())
  }

  @Test
  def otherKeysRunInParallel(): Unit = {
    val restrictor = new ConcurrentAccessRestrictor[Int]
    val bothStarted = new CountDownLatch(2)
    // Each job waits for the other to start; if the keys blocked each other, await would time out,
    // one job would return 0 and the sum would fall below 2.
    def job: Int = {
      bothStarted.countDown()
      if (bothStarted.await(5, TimeUnit.SECONDS)) 1 else 0
    }
    val a = submit(restrictor, "a")(job)
    val b = submit(restrictor, "b")(job)
    assertEquals(2, a.get(10, TimeUnit.SECONDS) + b.get(10, TimeUnit.SECONDS))
  }

  @Test
  def failingJobReleasesTheKey(): Unit = {
    val restrictor = new ConcurrentAccessRestrictor[Int]
    try {
      // The job's exception reaches the caller wrapped in ExecutionException by Future.get; the
      // next job on "k" still runs, so the key was released.
      submit(restrictor, "k")(throw new IllegalStateException("boom")).get(10, TimeUnit.SECONDS)
      fail()
    } catch {
      case e: java.util.concurrent.ExecutionException => assertTrue(e.getCause.isInstanceOf[IllegalStateException])
    }
    assertEquals(3, submit(restrictor, "k")(3).get(10, TimeUnit.SECONDS))
  }
}
