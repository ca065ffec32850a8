package com.avast.utils.db.exceptions.translation.vendor.h2.resolver

import com.avast.utils.db.exceptions.translation.{ConstraintViolation, Kind, PatternResolver, Resolved}

class H2ConstraintViolationResolver_1_3_173 extends PatternResolver[ConstraintViolation] {

  override val sqlStates: Set[String] = Set("23505")

  val StatementSuffix = " SQL statement:(.*) \\[(.*)\\]"

  /**
   * Groups match the other H2 resolver, but this pattern requires a VALUES ( ... ) part after
   * the column list before the closing quote.
   */
  override val patternMatchers = List(
    new PatternMatcher(
      """(?s)Unique index or primary key violation: "(\w+)_INDEX_\w+ ON (.+)\.(.+)\((.+)\) VALUES \( .+\)";""" + StatementSuffix,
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
