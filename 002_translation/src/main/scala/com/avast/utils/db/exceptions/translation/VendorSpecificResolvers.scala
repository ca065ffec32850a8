/*
 * Groups one vendor's resolvers, each with its own data type.
 */
package com.avast.utils.db.exceptions.translation

trait VendorSpecificResolvers {
  val resolvers: List[DatabaseExceptionResolver[_]]
}
