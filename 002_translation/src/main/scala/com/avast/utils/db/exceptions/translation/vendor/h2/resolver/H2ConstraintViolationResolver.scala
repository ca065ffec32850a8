/*
 * Turns an H2 unique index or primary key violation message into a UniqueConstraint
 * ConstraintViolation, taking the lowercased constraint, table and column names and the trimmed
 * statement from regex groups.
 */
package com.avast.utils.db.exceptions.translation.vendor.h2.resolver

import com.avast.utils.db.exceptions.translation.{ConstraintViolation, Kind, PatternResolver, Resolved}

class H2ConstraintViolationResolver extends PatternResolver[ConstraintViolation] {

  override val sqlStates: Set[String] = Set("23505")

  /**
   * Supplies group 5, the statement text; group 6, in brackets, is not read.
   */
  val StatementSuffix = " SQL statement:(.*) \\[(.*)\\]"

  override val patternMatchers = List(
    new PatternMatcher("""(?s)Unique index or primary key violation: "(\w+)_INDEX_\w+ ON (.+)\.(.+)\((.+)\)";""" + StatementSuffix,
      mt => {
        Resolved(
          Kind.UniqueConstraint,
          new ConstraintViolation.Builder()
            .setColumnName(mt.group(4).toLowerCase)
            .setConstraint(mt.group(1).toLowerCase)
            .setStatement(mt.group(5).trim)
            .setTableName(mt.group(3).toLowerCase)
            .build()
        )
      }
    )
  )
}
