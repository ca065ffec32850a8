/*
 * Pairs a symbolic error kind, such as UniqueConstraint, with resolver-specific data.
 */
package com.avast.utils.db.exceptions.translation

object Kind {
  val UniqueConstraint = Symbol("UniqueConstraint")
}

case class Resolved[T](kind: Symbol, data: T)
