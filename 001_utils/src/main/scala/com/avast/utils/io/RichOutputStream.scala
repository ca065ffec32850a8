/*
 * Lends the wrapped output stream to a block and then closes it, logging rather than rethrowing
 * any IOException raised while closing.
 */
package com.avast.utils.io

import java.io.{IOException, OutputStream}

import com.avast.utils.Logging

final class RichOutputStream(private[io] val underlying: OutputStream) extends Logging {
  def apply[T](block: OutputStream => T): T = try {
    block(underlying)
  } finally {
    try {
      underlying.close()
    } catch {
      case e: IOException =>
        warn(e)(s"Output stream could not be closed!")
    }
  }
}
