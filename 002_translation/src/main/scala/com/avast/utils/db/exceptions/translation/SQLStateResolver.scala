/*
 * Narrows acceptance to SQLExceptions whose SQL state is in sqlStates; the inherited type check
 * runs first, guarding the cast.
 */
package com.avast.utils.db.exceptions.translation

trait SQLStateResolver[T] extends SQLExceptionResolver[T] {
  val sqlStates: Set[String]

  override def accepts(throwable: Throwable): Boolean = {
    super.accepts(throwable) && sqlStates.contains(throwable.asInstanceOf[java.sql.SQLException].getSQLState)
  }
}
