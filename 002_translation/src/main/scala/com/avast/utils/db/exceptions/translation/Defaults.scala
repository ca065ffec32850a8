/*
 * Provides the default H2 and PostgreSQL resolver sets, plus a factory map that turns a
 * unique-constraint result into a UniqueConstraintViolationException.
 */
package com.avast.utils.db.exceptions.translation

import com.avast.utils.db.exceptions.translation.exception.UniqueConstraintViolationException
import com.avast.utils.db.exceptions.translation.vendor.h2.H2DefaultResolvers
import com.avast.utils.db.exceptions.translation.vendor.postgresql.PostgresDefaultResolver

object Defaults {

  val h2Defaults: VendorSpecificResolvers = H2DefaultResolvers
  val postgresDefaults: VendorSpecificResolvers = PostgresDefaultResolver

  /**
   * The cast assumes every UniqueConstraint result carries ConstraintViolation data; any other
   * data makes this factory throw ClassCastException.
   */
  val exceptionFactories: Map[Symbol, (Resolved[_]) => Throwable] = Map(
    Kind.UniqueConstraint -> ((r: Resolved[_]) => new UniqueConstraintViolationException(r.data.asInstanceOf[ConstraintViolation]))
  )
}
