package com.avast.utils

import java.util.concurrent._

import com.google.common.base.{Function => GuavaFunction}
import com.google.common.util.concurrent.{Futures => GuavaFutures, _}
import org.slf4j.{Logger, LoggerFactory}

import scala.concurrent.ExecutionContext
import scala.util.{Failure, Success, Try}

object ChainableFuture {

  protected val LOG: Logger = LoggerFactory.getLogger(getClass)

  /** Creates new completed Future with value `result`.
    */
  def completed[V](result: V): ChainableFuture[V] = new ChainableFuture[V](GuavaFutures.immediateFuture(result))

  /** Creates new failed Future with Exception `failure`.
    */
  def failed[V](failure: Throwable): ChainableFuture[V] = new ChainableFuture[V](GuavaFutures.immediateFailedFuture[V](failure))

  /** Dereferences a nested future.
    *
    *  Given ChainableFuture which eventually results in another (nested) ListenableFuture, the `dereferenced`
    *  method creates a new ChainableFuture which eventually delivers the same value as the nested future.
    *
    */
  def dereferenced[V](future: ListenableFuture[ListenableFuture[V]]): ChainableFuture[V] = new ChainableFuture(GuavaFutures.dereference(future))

  /** Executes task deferred on an `executor`.
    *
    * @param task task to be executed
    * @param executor executor where the `task` will be run
    * @return future result of the `task`
    */
  def executed[V](task: Callable[V], executor: Executor): ChainableFuture[V] = {
    // The future is created before submission and returned at once, so callers get it before the
    // task has run.
    val res = SettableFuture.create[V]()
    // If the executor rejects the task, the exception propagates from this call instead of failing
    // the returned future.
    executor.execute(new Runnable {
      override def run(): Unit = {
        try {
          val r = task.call()
          res.set(r)
        } catch {
          // Catching every Throwable, fatal ones included, guarantees the future completes;
          // anything escaping run() would leave it pending forever.
          case th: Throwable => res.setException(th)
        }
      }
    })

    new ChainableFuture(res)
  }

  /** Executes task deferred on an executor provided by `FutureUtils.futuresExecutor`.
   *
   * @param task task to be executed
   * @return future result of the `task`
   */
  def executed[V](task: Callable[V]): ChainableFuture[V] = executed(task, FutureUtils.futuresExecutor)

  /** Executes task deferred on an `executor` just like [[executed]] and [[dereferenced]] them combined immediately.
    *
    * @param task task to be executed.
    * @param executor executor where the `task` will be run
    * @return future result of the `task`
    */
  def executedAndDereferenced[V](task: Callable[ListenableFuture[V]], executor: Executor): ChainableFuture[V] =
    dereferenced(executed(task, executor))

  /** Executes task deferred on an `executor` just like [[executed]] and [[dereferenced]] them combined immediately.
    *
    * @param task task to be executed.
    * @param executorService executor where the `task` will be run
    * @return future result of the `task`
    */
  def executedAndDereferenced[V](task: Callable[ListenableFuture[V]], executorService: ExecutorService): ChainableFuture[V] =
    dereferenced(executed(task, executorService))

  /** Executes task deferred on an executor provided by `FutureUtils.futuresExecutor` just like [[executed]] and [[dereferenced]] them combined.
   *
   * @param task task to be executed.
   * @return future result of the `task`
    */
  def executedAndDereferenced[V](task: Callable[ListenableFuture[V]]): ChainableFuture[V] = executedAndDereferenced(task, FutureUtils.futuresExecutor)
}

/** Extended future with chaining and functional composition.
  *
  */
class ChainableFuture[V](future: Future[V]) extends ListenableFuture[V] with Transformable[V] {
  override type SELF[A] = ChainableFuture[A]

  /**
   * A plain Future has no completion notification. The Guava adapter supplies one by keeping a
   * pool thread blocked in get() until the future finishes, hence the debug warning.
   */
  protected val internalFuture: ListenableFuture[V] = future match {
    case lf: ListenableFuture[V] => lf
    case f =>
      ChainableFuture.LOG.debug("Converting Future to ListenableFuture - possibly dangerous operation")
      JdkFutureAdapters.listenInPoolThread(f)
  }

  /**
   * Needed implicitly by the for-comprehension in join; map and flatMap run their steps on
   * futuresExecutor.
   */
  private implicit val ec = ExecutionContext.fromExecutorService(FutureUtils.futuresExecutor)

  def addListener(listener: Runnable): ChainableFuture[V] = {
    // Returns this so registrations can be chained; the Unit-returning overload below exists to
    // satisfy ListenableFuture.
    internalFuture.addListener(listener, FutureUtils.futuresExecutor)
    this
  }

  override def addListener(listener: Runnable, executor: Executor): Unit = internalFuture.addListener(listener, executor)

  override def isCancelled(): Boolean = internalFuture.isCancelled

  @throws[ExecutionException]
  override def get(): V = internalFuture.get()

  /**
   * Try only captures non-fatal errors, so InterruptedException is rethrown. A failed computation
   * appears as Failure(ExecutionException) wrapping the cause, and cancellation appears as
   * Failure(CancellationException).
   */
  def tryGet(): Try[V] = Try[V](internalFuture.get())

  @throws[ExecutionException]
  @throws[TimeoutException]
  override def get(timeout: Long, unit: TimeUnit): V = internalFuture.get(timeout, unit)

  /**
   * An elapsed timeout becomes Failure(TimeoutException) rather than being thrown; the future
   * itself keeps running.
   */
  def tryGet(timeout: Long, unit: TimeUnit): Try[V] = Try[V](internalFuture.get(timeout, unit))

  override def cancel(mayInterruptIfRunning: Boolean): Boolean = internalFuture.cancel(mayInterruptIfRunning)

  override def isDone(): Boolean = internalFuture.isDone

  override def transform[RESULT](func: GuavaFunction[V, RESULT]): ChainableFuture[RESULT] = super.transform(func)

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * @param func   transformation to be applied
    * @param executor   executor to run transformation with
    * @return transformed immutable future
    */
  def transform[RESULT](func: GuavaFunction[V, RESULT], executor: ExecutorService): ChainableFuture[RESULT] = transform(func, executor: Executor)

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * @param func   transformation to be applied
    * @param executor   executor to run transformation with
    * @return transformed immutable future
    */
  def transform[RESULT](func: GuavaFunction[V, RESULT], executor: Executor): ChainableFuture[RESULT] = new ChainableFuture(GuavaFutures.transform(this, func, executor))

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * @param func   transformation to be applied
    * @param executor   executor to run transformation with
    * @return transformed immutable future
    */
  override def transform[RESULT](func: (V) => RESULT, executor: ExecutorService): SELF[RESULT] = transform(func, executor: Executor)

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * @param func   transformation to be applied
    * @return transformed future
    */
  def transform[RESULT](func: (V) => RESULT, executor: Executor): ChainableFuture[RESULT] = transform(new GuavaFunction[V, RESULT] {
    override def apply(input: V): RESULT = func(input)
  }, executor)

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * NOTE: The function is not invoked until the returned ChainableFuture is requested.
    *
    * @param func transformation to be applied
    * @return transformed future
    */
  override def transformLazy[RESULT](func: GuavaFunction[V, RESULT]): ChainableFuture[RESULT] = new ChainableFuture[RESULT](GuavaFutures.lazyTransform(this, func))

  /** Returns a new ChainableFuture whose result is derived from the result of this ChainableFuture by applying given function. If this input ChainableFuture fails,
    * the returned ChainableFuture fails with the same exception (and the function is not invoked).
    *
    * NOTE: The function is not invoked until the returned ChainableFuture is requested.
    *
    * @param func transformation to be applied
    * @return transformed future
    */
  override def transformLazy[RESULT](func: (V) => RESULT): ChainableFuture[RESULT] = transformLazy(new GuavaFunction[V, RESULT] {
    // Guava's lazyTransform yields a plain Future and applies func on every get(), so any side
    // effects repeat. The constructor also adapts that Future, and a listener then starts a pool
    // thread that calls get().
    override def apply(input: V): RESULT = func(input)
  })

  /** Chains given async transformation to be applied on result of current future. Since this operation doesn't block current thread,
    * return type is not direct result, but another future, which is completed once chained async computation is completed.
    *
    * @param func transformation to be applied
    * @return transformed future
    */
  override def andThen[RESULT](func: AsyncFunction[V, RESULT]): ChainableFuture[RESULT] = super.andThen(func)

  /** Chains given async transformation to be applied on result of current future. Since this operation doesn't block current thread,
    * return type is not direct result, but another future, which is completed once chained async computation is completed. Computation
    * is executed by `executor` provided.
    *
    * @param func     transformation to be applied
    * @param executor executor to run transformation with
    * @return transformed future
    */
  def andThen[RESULT](func: AsyncFunction[V, RESULT], executor: ExecutorService): ChainableFuture[RESULT] = andThen(func, executor: Executor)

  /** Chains given async transformation to be applied on result of current future. Since this operation doesn't block current thread,
    * return type is not direct result, but another future, which is completed once chained async computation is completed. Computation
    * is executed by `executor` provided.
    *
    * @param func     transformation to be applied
    * @param executor executor to run transformation with
    * @return transformed future
    */
  def andThen[RESULT](func: AsyncFunction[V, RESULT], executor: Executor): SELF[RESULT] = new ChainableFuture[RESULT](GuavaFutures.transform(this, func, executor))

  /** Chains given async transformation to be applied on result of current future. Since this operation doesn't block current thread,
    * return type is not direct result, but another future, which is completed once chained async computation is completed. Computation
    * is executed by `executor` provided.
    *
    * @param func     transformation to be applied
    * @param executor executor to run transformation with
    * @return transformed future
    */
  def andThen[RESULT](func: (V) => ChainableFuture[RESULT], executor: ExecutorService): ChainableFuture[RESULT] = andThen(func, executor: Executor)

  /** Chains given transformation to be applied on result of current future. Since this operation doesn't block current thread,
    * return type is not direct result, but another future, which is completed once chained computation is completed.
    *
    * @param func     transformation to be applied
    * @param executor executor to run transformation with
    * @return transformed future
    */
  def andThen[RESULT](func: (V) => ChainableFuture[RESULT], executor: Executor): ChainableFuture[RESULT] = new ChainableFuture[RESULT](GuavaFutures.transform(this, new AsyncFunction[V, RESULT] {
    // A ChainableFuture is already a ListenableFuture, so the inner future is returned as is and
    // the outer result completes when it does.
    override def apply(input: V): ListenableFuture[RESULT] = func(input)
  }, executor))

  /** Combines the results of this future and `future` with `func` once both are completed.
    */
  def join[RESULT, J](future: ListenableFuture[J])(func: (V, J) => RESULT): ChainableFuture[RESULT] = {
    import FutureUtils._

    import scala.concurrent.Future

    // This composes sequentially. If this future fails, the result fails with that error and the
    // outcome of `future` is ignored; otherwise a failure of `future` is used. Both futures
    // already exist, so the order only decides which failure is reported.
    val f: Future[RESULT] = for {
      v <- javaListenableToScalaFuture(this)
      // func runs on the implicit futuresExecutor context, not on the thread that completed either
      // input.
      j <- javaListenableToScalaFuture(future)
    } yield func(v, j)

    // f is a Scala Future. It reaches the constructor through a conversion brought in by the
    // FutureUtils._ import.
    new ChainableFuture(f)
  }

  /**
   * The two arguments are auto-tupled into the single (V, J) parameter that the Guava function
   * expects.
   */
  def join[RESULT, J](future: ListenableFuture[J], func: GuavaFunction[(V, J), RESULT]): ChainableFuture[RESULT] = join(future)((v: V, j: J) => func.apply(v, j))

  /** Registers new callback to this Future.
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    * @param executor executor to be callback run on
    */
  def addCallback(callback: FutureCallback[V], executor: ExecutorService): ChainableFuture[V] = addCallback(callback, executor: Executor)

  /** Registers new callback to this Future.
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    * @param executor executor to be callback run on
    */
  def addCallback(callback: FutureCallback[V], executor: Executor): ChainableFuture[V] = {
    // Guava calls exactly one of onSuccess or onFailure, once. If this future is already done, the
    // callback is dispatched to the executor right away.
    GuavaFutures.addCallback(this, callback, executor)
    // Returns this future itself, so whatever the callback does or throws never changes the value
    // callers get.
    this
  }

  /** Registers new callback to this Future.
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    * @param executor executor to be callback run on
    */
  def addCallback(callback: (Try[V]) => Unit, executor: ExecutorService): ChainableFuture[V] = addCallback(callback, executor: Executor)

  /** Registers new callback to this Future.
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    * @param executor executor to be callback run on
    */
  def addCallback(callback: (Try[V]) => Unit, executor: Executor): ChainableFuture[V] = {
    addCallback(new FutureCallback[V] {
      // Guava passes the underlying cause here. Failure therefore holds the task's own exception,
      // unlike tryGet, which yields the wrapping ExecutionException.
      override def onFailure(t: Throwable): Unit = callback(Failure(t))

      override def onSuccess(result: V): Unit = callback(Success(result))
    }, executor)
  }

  /** Registers new callback to this Future. Executor is used from [[FutureUtils.futuresExecutor]].
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    */
  def addCallback(callback: FutureCallback[V]): ChainableFuture[V] = addCallback(callback, FutureUtils.futuresExecutor)

  /** Registers new callback to this Future.
    *
    * Callback will be invoked after this Future is completed.
    *
    * @param callback callback to be run upon completion
    */
  def addCallback(callback: Try[V] => Unit): ChainableFuture[V] = addCallback(callback, FutureUtils.futuresExecutor)
}
