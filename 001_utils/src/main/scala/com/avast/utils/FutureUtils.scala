/*
 * Runs future tasks on one shared daemon thread pool and converts between Java, Guava and Scala
 * futures through implicit conversions. Each task's run time and each uncaught worker exception
 * are recorded in a metrics registry published over JMX. Timing links two executor hooks:
 * beforeExecute starts a timer context keyed by the runnable's hashCode in a shared map, and
 * afterExecute stops and removes it. Object initialization starts the reporter and registers this
 * object as a dynamic bean that reads pool statistics and can resize the pool.
 */
package com.avast.utils

import java.util.concurrent._

import com.avast.jmx.{JMXOperation, JMXProperty, MyDynamicBean}
import com.avast.utils.jmx.{ClickMonPackageNameFactory, CommonJmx}
import com.codahale.metrics.{JmxReporter, Timer}
import com.google.common.util.concurrent._
import org.slf4j.LoggerFactory

import scala.concurrent.{Future, Promise}
import scala.language.implicitConversions
import scala.util.{Failure, Success}

object FutureUtils extends CommonJmx {
  protected val LOG = LoggerFactory.getLogger(getClass)

  override protected[this] def metricsDomain: String = ""

  private val metrics = new com.codahale.metrics.MetricRegistry()

  /**
   * Started at object initialization, so the meter and timer below show in JMX with durations in
   * milliseconds and rates per second.
   */
  private val reporter = {
    val rep = JmxReporter
      .forRegistry(metrics)
      .createsObjectNamesWith(new ClickMonPackageNameFactory())
      .convertDurationsTo(TimeUnit.MILLISECONDS)
      .convertRatesTo(TimeUnit.SECONDS)
      .build()

    rep.start()

    rep
  }

  /**
   * Lazy, so the pool is created on first access, such as the first JMX read or task submission.
   */
  lazy val futuresExecutor = new FuturesExecutor

  /**
   * Core size is the processor count, so 8 threads on an 8-core machine; threads above core size
   * exit after one idle minute, and waiting tasks go to an unbounded queue. Daemon threads do not
   * keep the JVM alive.
   */
  class FuturesExecutor extends ThreadPoolExecutor(
    Runtime.getRuntime.availableProcessors(), 500, 1, TimeUnit.MINUTES,
    new LinkedBlockingQueue[Runnable],
    new ThreadFactoryBuilder()
      .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler {
        /**
         * Marks the Exceptions meter and logs when a task's exception escapes a worker thread.
         */
        def uncaughtException(t: Thread, e: Throwable): Unit = {
          executorExceptions.mark()
          LOG.error(s"Uncaught exception in futures processing (thread ${t.getName})", e)
        }
      })
      .setNameFormat(getExecutorThreadNameFormat)
      .setDaemon(true)
      .build()
  ) {
    /**
     * Runs on the worker thread just before each task; the context started here is stopped in
     * afterExecute.
     */
    override def beforeExecute(t: Thread, r: Runnable): Unit = {
      timers.synchronized {
        timers.put(r.hashCode(), executorTimer.time())
      }
      LOG.debug("Starting execution of runnable " + r.hashCode())
    }

    override def afterExecute(r: Runnable, t: Throwable): Unit = {
      val code: Int = r.hashCode()

      timers.synchronized {
        // A missing entry only logs at debug level, so the task goes untimed instead of failing.
        if (timers.containsKey(code)) {
          val ctx: Timer.Context = timers.get(code)
          if (ctx == null) {
            LOG.debug("Something strange happened")
            return
          }
          ctx.stop()
          timers.remove(code)
        } else {
          LOG.debug("TimerContext for runnable " + code + " doesn't exist!")
        }
      }
      LOG.debug("Finishing execution of runnable " + code)
    }
  }

  /**
   * Shared by both executor hooks and keyed by the runnable's hashCode, so both hooks must compute
   * the same key.
   */
  private val timers:ConcurrentHashMap[Int, Timer.Context] = new ConcurrentHashMap[Int, Timer.Context]()
  protected val executorExceptions = metrics.meter(ClickMonPackageNameFactory.name(getClass, "Exceptions", null))
  protected val executorTimer = metrics.timer(ClickMonPackageNameFactory.name(getClass, "TasksDuration", null))

  @JMXProperty(name = "activeCount")
  def getExecutorActiveCount: Int = {
    futuresExecutor.getActiveCount
  }

  @JMXProperty(name = "totalTasks")
  def getExecutorTotalTasks: Long = {
    futuresExecutor.getTaskCount
  }

  @JMXProperty(name = "completedTasks")
  def getExecutorCompletedTasks: Long = {
    futuresExecutor.getCompletedTaskCount
  }

  @JMXProperty(name = "coreSize")
  def getExecutorCoreSize: Int = {
    futuresExecutor.getCorePoolSize
  }

  @JMXProperty(name = "currentSize")
  def getExecutorCurrentSize: Int = {
    futuresExecutor.getPoolSize
  }

  @JMXProperty(name = "largestSize")
  def getExecutorLargestSize: Int = {
    futuresExecutor.getLargestPoolSize
  }

  @JMXProperty(name = "maximumSize")
  def getExecutorMaximumSize: Int = {
    futuresExecutor.getMaximumPoolSize
  }

  @JMXProperty(name = "queueSize")
  def getExecutorQueueSize: Int = {
    futuresExecutor.getQueue.size()
  }

  def getExecutorThreadNameFormat: String = "futuresprocessingpool-%d"

  @JMXOperation
  def setExecutorMaximumSize(size: Int): Unit = {
    futuresExecutor.setMaximumPoolSize(size)
  }

  // register dynamic bean
  MyDynamicBean.exposeAndRegisterSilently(getClass.getPackage.getName + s":type=FutureUtils,scope=Stats", this)

  /**
   * Provides various additional methods for [[com.google.common.util.concurrent.ListenableFuture]] in fluent way.
   */
  implicit def listenableToChainableFuture[V](l: ListenableFuture[V]): ChainableFuture[V] = new ChainableFuture[V](l)
  implicit def basicToChainableFuture[V](l: java.util.concurrent.Future[V]): ChainableFuture[V] = new ChainableFuture[V](l)

  /**
   * Converts Java Future to Scala Future
   */
  implicit def javaToScalaFuture[V](l: java.util.concurrent.Future[V]): Future[V] = concurrent.future {
    // Blocks a global-pool thread until the Java future finishes; if get throws, such as an
    // ExecutionException wrapping the task's error, the Scala future fails with that exception.
    l.get()
  }(scala.concurrent.ExecutionContext.Implicits.global)

  /**
   * Converts Java ListenableFuture to Scala Future
   */
  implicit def javaListenableToScalaFuture[V](l: ListenableFuture[V]): Future[V] = {
    // Completed from Guava's callback, so no thread waits on the result.
    val p = Promise[V]()

    Futures.addCallback(l, new FutureCallback[V] {
      override def onFailure(t: Throwable): Unit = {
        p.failure(t)
      }
      override def onSuccess(result: V): Unit = {
        p.success(result)
      }
    })

    p.future
  }

  /**
   * Converts Scala Future to Java SettableFuture
   */
  implicit def scalaToJavaFuture[V](l: concurrent.Future[V]): ListenableFuture[V] = {
    val f = SettableFuture.create[V]
    import concurrent.ExecutionContext.Implicits.global
    // Copies the outcome on the global context: a value sets the Guava future, a failure sets its
    // exception.
    l.onComplete {
      case Success(r) => f.set(r)
      case Failure(e) => f.setException(e)
    }
    f
  }
}
