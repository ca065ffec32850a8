/*
 * Supplies the default H2 resolver list, holding one H2ConstraintViolationResolver; the lazy val
 * builds it only when the list is first read.
 */
package com.avast.utils.db.exceptions.translation.vendor.h2

import com.avast.utils.db.exceptions.translation.{DatabaseExceptionResolver, VendorSpecificResolvers}
import com.avast.utils.db.exceptions.translation.vendor.h2.resolver.H2ConstraintViolationResolver

object H2DefaultResolvers extends VendorSpecificResolvers {
  lazy val resolvers: List[DatabaseExceptionResolver[_]] = List(
    new H2ConstraintViolationResolver()
  )
}
