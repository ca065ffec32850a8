/*
 * Declares the transformation and chaining operations of a future-like value. SELF lets each
 * implementation return its own concrete type. Each overload without an executor delegates to the
 * explicit-executor form using futuresExecutor from FutureUtils. The lazy variants take no
 * executor.
 */
package com.avast.utils

import java.util.concurrent.ExecutorService

import com.google.common.{base => gcb, util => gcu}

import scala.language.higherKinds

/**
  * Defines block of code which can "transformed".
  */
trait Transformable[V] {

  import FutureUtils._

  // concrete type returned by the transformations
  type SELF[A] <: Transformable[A]

  /**
   * Abstract; implementations apply func to the value and run the work on the given executor.
   */
  def transform[RESULT](func: gcb.Function[V, RESULT], executor: ExecutorService): SELF[RESULT]

  def transform[RESULT](func: gcb.Function[V, RESULT]): SELF[RESULT] = transform(func, futuresExecutor)

  def transform[RESULT](func: V => RESULT, executor: ExecutorService): SELF[RESULT]

  def transform[RESULT](func: V => RESULT): SELF[RESULT] = transform(func, futuresExecutor)

  def transformLazy[RESULT](func: gcb.Function[V, RESULT]): SELF[RESULT]

  def transformLazy[RESULT](func: V => RESULT): SELF[RESULT]

  def andThen[RESULT](func: gcu.concurrent.AsyncFunction[V, RESULT], executor: ExecutorService): SELF[RESULT]

  def andThen[RESULT](func: gcu.concurrent.AsyncFunction[V, RESULT]): SELF[RESULT] = andThen(func, futuresExecutor)

  /**
   * func returns a ChainableFuture, so the result is flattened into SELF[RESULT] rather than
   * nested.
   */
  def andThen[RESULT](func: V => ChainableFuture[RESULT], executor: ExecutorService): SELF[RESULT]

  def andThen[RESULT](func: V => ChainableFuture[RESULT]): SELF[RESULT] = andThen(func, futuresExecutor)

}
