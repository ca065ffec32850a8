/*
 * Lends the wrapped input stream to a block and then closes it, logging rather than rethrowing any
 * IOException raised while closing.
 */
package com.avast.utils.io

import java.io.{IOException, InputStream}

import com.avast.utils.Logging

final class RichInputStream(private[io] val underlying: InputStream) extends Logging {
  def apply[T](block: InputStream => T): T = try {
    block(underlying)
  } finally {
    try {
      underlying.close()
    } catch {
      case e: IOException =>
        warn(e)(s"Input stream could not be closed!")
    }
  }
}
