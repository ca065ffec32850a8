/*
 * Exercises ChainableFuture, which wraps Guava ListenableFuture or plain java.util.concurrent
 * futures, and the FutureUtils conversions and JMX beans built around its default pool. Tests
 * build futures through the factories or constructors, chain them with transform, andThen and
 * join, and read the outcome through get, tryGet or callbacks. All tests share one two-thread
 * executor for the overloads that take one, while the overloads without it use the FutureUtils
 * pool. Nearly every wait is bounded to a few seconds, so a future that never completes fails the
 * test instead of hanging it.
 */
package com.avast.utils

import java.lang.management.ManagementFactory
import java.util.concurrent._
import javax.management.ObjectName

import com.google.common.base.{Function => GuavaFunction}
import com.google.common.util.concurrent.{AsyncFunction, FutureCallback, ListenableFuture, SettableFuture}
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.{Await, Future => ScalaFuture, Promise}
import scala.concurrent.duration._
import scala.util.{Failure, Success, Try}

class FutureTest {

  /**
   * Explicit executor for the overloads that take one; its threads are not the test thread, which
   * the thread-name checks in factories rely on.
   */
  private val executor = Executors.newFixedThreadPool(2)

  /**
   * The by-name v is evaluated inside call(), on whichever thread runs the Callable, so
   * callable(Thread.currentThread().getName) reports the executing thread and callable(throw boom)
   * throws only when run.
   */
  private def callable[V](v: => V) = new Callable[V] {
    override def call(): V = v
  }

  /**
   * Turns a callback registration into a blocking result: the callback puts its Try into a queue
   * and poll waits up to 5 seconds; if the callback never fires, poll returns null and the
   * caller's assertEquals fails.
   */
  private def awaitCallback[V](register: (Try[V] => Unit) => Unit): Try[V] = {
    val result = new LinkedBlockingQueue[Try[V]]()
    register(t => result.put(t))
    result.poll(5, TimeUnit.SECONDS)
  }

  @Test
  def factories(): Unit = {
    assertEquals("v", ChainableFuture.completed("v").get())
    val boom = new IllegalStateException("boom")
    // tryGet wraps the outcome in a Try; on failure it holds a wrapper whose cause is the original
    // exception.
    assertSame(boom, ChainableFuture.failed[String](boom).tryGet().failed.get.getCause)
    val thread = ChainableFuture.executed(callable(Thread.currentThread().getName), executor).get(5, TimeUnit.SECONDS)
    assertNotEquals(Thread.currentThread().getName, thread)
    // Without an executor the task runs on the FutureUtils pool, whose thread names carry this
    // prefix.
    assertTrue(ChainableFuture.executed(callable(Thread.currentThread().getName)).get(5, TimeUnit.SECONDS).startsWith("futuresprocessingpool-"))
    val nested: ListenableFuture[ListenableFuture[Int]] = ChainableFuture.completed(ChainableFuture.completed(3))
    // dereferenced flattens a future of a future: completed(completed(3)) gives 3.
    assertEquals(3, ChainableFuture.dereferenced(nested).get())
    val inner: ListenableFuture[Int] = ChainableFuture.completed(4)
    // The three calls cover the ExecutorService overload, the plain Executor overload picked by
    // the type ascription, and the default pool.
    assertEquals(4, ChainableFuture.executedAndDereferenced(callable(inner), executor).get(5, TimeUnit.SECONDS))
    assertEquals(4, ChainableFuture.executedAndDereferenced(callable(inner), executor: Executor).get(5, TimeUnit.SECONDS))
    assertEquals(4, ChainableFuture.executedAndDereferenced(callable(inner)).get(5, TimeUnit.SECONDS))
    // The Callable throws only when run on the pool, so the failure arrives through the future
    // rather than at this call.
    val failing = ChainableFuture.executed(callable[Int](throw boom), executor)
    assertSame(boom, failing.tryGet(5, TimeUnit.SECONDS).failed.get.getCause)
  }

  @Test
  def transformWithScalaAndGuavaFunctions(): Unit = {
    val f = ChainableFuture.completed(20)
    assertEquals(21, f.transform((v: Int) => v + 1).get(5, TimeUnit.SECONDS))
    assertEquals(22, f.transform((v: Int) => v + 2, executor).get(5, TimeUnit.SECONDS))
    val guava = new GuavaFunction[Int, String] {
      override def apply(input: Int): String = "n" + input
    }
    assertEquals("n20", f.transform(guava).get(5, TimeUnit.SECONDS))
    assertEquals("n20", f.transform(guava, executor).get(5, TimeUnit.SECONDS))
    // Counts applications of the lazy function; the test requires at least one, not exactly one.
    var applied = 0
    val lazyF = f.transformLazy { (v: Int) => applied += 1; v * 2 }
    assertEquals(40, lazyF.get())
    assertTrue(applied >= 1)
    assertEquals("n20", f.transformLazy(guava).get())
    // a failure is passed on and the function is not run
    val failed = ChainableFuture.failed[Int](new IllegalStateException).transform((v: Int) => { fail(); v })
    assertTrue(failed.tryGet(5, TimeUnit.SECONDS).failed.get.getCause.isInstanceOf[IllegalStateException])
  }

  @Test
  def andThenChainsAsyncSteps(): Unit = {
    val f = ChainableFuture.completed(2)
    // andThen is the asynchronous step: the function returns a future that is flattened, so 2
    // becomes completed(6).
    assertEquals(6, f.andThen((v: Int) => ChainableFuture.completed(v * 3)).get(5, TimeUnit.SECONDS))
    assertEquals(8, f.andThen((v: Int) => ChainableFuture.completed(v * 4), executor).get(5, TimeUnit.SECONDS))
    val async = new AsyncFunction[Int, String] {
      override def apply(input: Int): ListenableFuture[String] = ChainableFuture.completed("a" + input)
    }
    assertEquals("a2", f.andThen(async).get(5, TimeUnit.SECONDS))
    assertEquals("a2", f.andThen(async, executor).get(5, TimeUnit.SECONDS))
  }

  @Test
  def joinCombinesBothResultsOrFails(): Unit = {
    // a sleeps 50 ms so it is still pending when join is called, showing that join waits for the
    // slower side; 2 and "x" give "x" * 2 = "xx".
    val a = ChainableFuture.executed(callable { Thread.sleep(50); 2 }, executor)
    val b = ChainableFuture.completed("x")
    assertEquals("xx", a.join(b)((n: Int, s: String) => s * n).get(5, TimeUnit.SECONDS))
    // The Guava overload receives both results as one tuple: (2, "x") becomes "x" + 2 = "x2".
    val guava = new GuavaFunction[(Int, String), String] {
      override def apply(input: (Int, String)): String = input._2 + input._1
    }
    assertEquals("x2", a.join(b, guava).get(5, TimeUnit.SECONDS))
    val boom = new IllegalStateException("boom")
    // A failed side fails the joined future.
    val failed = a.join(ChainableFuture.failed[String](boom))((n: Int, s: String) => s)
    assertTrue(failed.tryGet(5, TimeUnit.SECONDS).isFailure)
  }

  @Test
  def callbacksGetTheOutcome(): Unit = {
    val boom = new IllegalStateException("boom")
    // The Scala-function callback gets Failure(boom) with the original exception, unlike tryGet,
    // whose failure wraps it.
    assertEquals(Success(1), awaitCallback[Int](cb => ChainableFuture.completed(1).addCallback(cb)))
    assertEquals(Failure(boom), awaitCallback[Int](cb => ChainableFuture.failed[Int](boom).addCallback(cb, executor)))
    val f = ChainableFuture.completed(5)
    assertEquals(Success(5), awaitCallback[Int] { cb =>
      // The FutureCallback overload returns the same future instance, so calls can be chained.
      assertSame(f, f.addCallback(new FutureCallback[Int] {
        override def onSuccess(result: Int): Unit = cb(Success(result))
        override def onFailure(t: Throwable): Unit = cb(Failure(t))
      }))
    })
    assertEquals(Success(5), awaitCallback[Int](cb => f.addCallback(new FutureCallback[Int] {
      override def onSuccess(result: Int): Unit = cb(Success(result))
      override def onFailure(t: Throwable): Unit = cb(Failure(t))
    }, executor)))
    val ran = new CountDownLatch(1)
    f.addListener(new Runnable {
      override def run(): Unit = ran.countDown()
    })
    assertTrue(ran.await(5, TimeUnit.SECONDS))
  }

  @Test
  def tryGetTimesOutAndPlainFuturesAreAdapted(): Unit = {
    // pending is never completed, so a 10 ms tryGet yields a TimeoutException directly, not as a
    // cause.
    val pending = SettableFuture.create[Int]()
    assertTrue(new ChainableFuture(pending).tryGet(10, TimeUnit.MILLISECONDS).failed.get.isInstanceOf[TimeoutException])
    // A plain Future from submit is adapted too, and transform still applies: 9 becomes 10.
    val plain: Future[Int] = executor.submit(callable(9))
    assertEquals(10, new ChainableFuture(plain).transform((v: Int) => v + 1).get(5, TimeUnit.SECONDS))
    // Cancelling the wrapper reaches the underlying SettableFuture.
    assertTrue(new ChainableFuture(pending).cancel(true))
    assertTrue(pending.isCancelled)
  }

  @Test
  def javaAndScalaFutureConversions(): Unit = {
    import FutureUtils._
    val fromListenable: ScalaFuture[Int] = javaListenableToScalaFuture(ChainableFuture.completed(1))
    assertEquals(1, Await.result(fromListenable, 5.seconds))
    val fromPlain: ScalaFuture[Int] = javaToScalaFuture(executor.submit(callable(2)))
    assertEquals(2, Await.result(fromPlain, 5.seconds))
    val p = Promise[Int]()
    // The Java view is taken before the promise completes and still sees 3 once it is fulfilled.
    val java: ListenableFuture[Int] = scalaToJavaFuture(p.future)
    p.success(3)
    assertEquals(3, java.get(5, TimeUnit.SECONDS))
    val failedJava: ListenableFuture[Int] = scalaToJavaFuture(ScalaFuture.failed[Int](new IllegalStateException))
    assertTrue(new ChainableFuture(failedJava).tryGet(5, TimeUnit.SECONDS).isFailure)
    // Wrapping completes nothing, so an unset SettableFuture stays not done.
    val chained: ChainableFuture[Int] = listenableToChainableFuture(SettableFuture.create[Int]())
    assertFalse(chained.isDone)
    assertEquals(2, basicToChainableFuture(executor.submit(callable(2))).get(5, TimeUnit.SECONDS))
  }

  @Test
  def futureUtilsStatsBeanAndMetricsInJmx(): Unit = {
    val server = ManagementFactory.getPlatformMBeanServer
    val stats = new ObjectName("com.avast.utils:type=FutureUtils,scope=Stats")
    // get can return before the worker records the task as completed, so the loop waits up to 5
    // seconds for the completed count.
    ChainableFuture.executed(callable(1)).get(5, TimeUnit.SECONDS)
    val deadline = System.currentTimeMillis() + 5000
    while (FutureUtils.futuresExecutor.getCompletedTaskCount < 1 && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(FutureUtils.futuresExecutor.getCorePoolSize, server.getAttribute(stats, "coreSize"))
    assertEquals(500, server.getAttribute(stats, "maximumSize"))
    // These attributes are only read, to show they exist; their values depend on timing.
    for (attribute <- Seq("activeCount", "queueSize", "currentSize", "largestSize")) server.getAttribute(stats, attribute)
    assertTrue(server.getAttribute(stats, "completedTasks").asInstanceOf[Long] >= 1)
    assertTrue(server.getAttribute(stats, "totalTasks").asInstanceOf[Long] >= 1)
    // The JMX operation resizes the live pool; the second call restores 500 so the maximumSize
    // assertion holds on later runs in the same JVM.
    server.invoke(stats, "setExecutorMaximumSize", Array[AnyRef](Integer.valueOf(400)), Array("int"))
    assertEquals(400, FutureUtils.futuresExecutor.getMaximumPoolSize)
    server.invoke(stats, "setExecutorMaximumSize", Array[AnyRef](Integer.valueOf(500)), Array("int"))

    val timer = new ObjectName("com.avast.utils:type=FutureUtils,scope=TasksDuration")
    assertTrue(server.getAttribute(timer, "Count").asInstanceOf[Long] >= 1)
    assertTrue(server.isRegistered(new ObjectName("com.avast.utils:type=FutureUtils,scope=Exceptions")))
  }
}
