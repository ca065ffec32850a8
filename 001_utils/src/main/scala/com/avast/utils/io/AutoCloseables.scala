/*
 * Runs a function on any AutoCloseable, then closes it even when the function throws.
 */
package com.avast.utils.io

object AutoCloseables {

  implicit final class LoanableAutoCloseable[A <: AutoCloseable](val c: A) extends AnyVal {

    def closeAfter[B](f: A => B): B = {
      try {
        f(c)
      } finally {
        c.close()
      }
    }

  }

}
