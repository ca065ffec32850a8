/*
 * Contract for mapping a thrown exception to an optional Resolved value.
 */
package com.avast.utils.db.exceptions.translation

trait DatabaseExceptionResolver[T] {
  def resolve(throwable: Throwable): Option[Resolved[T]]
}
