/*
 * Supplies the H2 resolver list built around H2ConstraintViolationResolver_1_3_173; the lazy val
 * creates the resolver on first read of the list.
 */
package com.avast.utils.db.exceptions.translation.vendor.h2

import com.avast.utils.db.exceptions.translation.{DatabaseExceptionResolver, VendorSpecificResolvers}
import com.avast.utils.db.exceptions.translation.vendor.h2.resolver.H2ConstraintViolationResolver_1_3_173

object H2Resolvers_1_3_173 extends VendorSpecificResolvers {
  lazy val resolvers: List[DatabaseExceptionResolver[_]] = List(
    new H2ConstraintViolationResolver_1_3_173()
  )
}
