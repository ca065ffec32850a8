/*
 * Lists the resolvers used for PostgreSQL errors: a single unique-constraint resolver, created
 * lazily on first access.
 */
package com.avast.utils.db.exceptions.translation.vendor.postgresql

import com.avast.utils.db.exceptions.translation.vendor.postgresql.resolver.PostgresConstraintViolationResolver
import com.avast.utils.db.exceptions.translation.{DatabaseExceptionResolver, VendorSpecificResolvers}

object PostgresDefaultResolver extends VendorSpecificResolvers {
  lazy val resolvers: List[DatabaseExceptionResolver[_]] = List(
    new PostgresConstraintViolationResolver()
  )
}
