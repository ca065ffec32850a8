/*
 * Turns an accepted SQLException into a Resolved value by testing each PatternMatcher's regex
 * against the exception message in list order. The first matcher that finds a match builds the
 * result from that match. The SQL-state and type checks happen earlier, in resolve.
 */
package com.avast.utils.db.exceptions.translation

import scala.util.matching.Regex

trait PatternResolver[T] extends SQLStateResolver[T] {
  val patternMatchers: List[PatternMatcher]

  def resolveInternal(throwable: Throwable): Option[Resolved[T]] = {
    // The cast holds only because resolve calls this after accepts; calling it directly with
    // another Throwable throws ClassCastException.
    val message = throwable.asInstanceOf[java.sql.SQLException].getMessage

    // the first matcher whose pattern occurs in the message builds the result
    def process(matchers: List[PatternMatcher]): Option[Resolved[T]] = {
      matchers match {
        case Nil => None
        case x :: xr => {
          val firstMatch = x.pattern.findFirstMatchIn(message)
          if (firstMatch.isDefined) {
            Option(x.resultBuilder(firstMatch.get))
          } else {
            process(xr)
          }
        }
      }
    }

    // List order sets priority, and an empty list yields None.
    process(patternMatchers)
  }

  class PatternMatcher(val patternSource: String, val resultBuilder: Regex.Match => Resolved[T]) {
    /**
     * Lazy, so each matcher compiles its regex once, on first use.
     */
    lazy val pattern: Regex = patternSource.r
  }
}
