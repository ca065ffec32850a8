/*
 * Maps PostgreSQL duplicate-key errors with SQL state 23505 to UniqueConstraint violations,
 * reading the constraint and key column from the message and deriving the table name from the
 * constraint name.
 */
package com.avast.utils.db.exceptions.translation.vendor.postgresql.resolver

import com.avast.utils.db.exceptions.translation.{ConstraintViolation, Kind, PatternResolver, Resolved}

class PostgresConstraintViolationResolver extends PatternResolver[ConstraintViolation] {

  override val sqlStates: Set[String] = Set("23505")

  override val patternMatchers = List(
    new PatternMatcher("""ERROR: duplicate key value violates unique constraint "(.+)"\s+Detail: Key \((.+)\)=\((.+)\) already exists\.""",
                   mt => {
                     // No statement is set, and group 3, the key values, is not read.
                     Resolved(
                       Kind.UniqueConstraint,
                       new ConstraintViolation.Builder()
                         .setColumnName(mt.group(2).toLowerCase)
                         .setConstraint(mt.group(1).toLowerCase)
                         .setTableName(parseConstraintTableName(mt.group(1).toLowerCase))
                         .build()
                     )
                   })
  )

  // The table name is the first part of a three-part constraint name; otherwise null
  protected def parseConstraintTableName(constraint: String): String = {
    // For users_email_key the split gives three items and yields users; users_email_unique_key
    // gives four and yields null.
    val constraintItems = constraint.split("_")
    if (constraintItems.length == 3) {
      constraintItems(0)
    } else {
      null
    }
  }
}
