/*
 * Gates resolution on the throwable's type: resolve returns None unless accepts holds, by default
 * for any SQLException subclass, then defers to resolveInternal.
 */
package com.avast.utils.db.exceptions.translation

trait SQLExceptionResolver[T] extends DatabaseExceptionResolver[T] {
  def accepts(throwable: Throwable): Boolean = {
    classOf[java.sql.SQLException].isAssignableFrom(throwable.getClass)
  }

  def resolve(throwable: Throwable): Option[Resolved[T]] = {
    if (accepts(throwable)) {
      resolveInternal(throwable)
    } else {
      None
    }
  }

  def resolveInternal(throwable: Throwable): Option[Resolved[T]]
}
