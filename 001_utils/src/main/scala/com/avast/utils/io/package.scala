/*
 * Implicit conversions let a plain InputStream or OutputStream be used as its closing wrapper, so
 * stream(block) works, and unwrap a wrapper back to the stream.
 */
package com.avast.utils

import java.io.{InputStream, OutputStream}

import scala.language.implicitConversions

package object io {
  implicit def inputStream2RichInputStream(inputStream: InputStream): RichInputStream = new RichInputStream(inputStream)
  implicit def richInputStream2InputStream(rich: RichInputStream): InputStream = rich.underlying
  implicit def outputStream2RichOutputStream(outputStream: OutputStream): RichOutputStream = new RichOutputStream(outputStream)
  implicit def richOutputStream2OutputStream(rich: RichOutputStream): OutputStream = rich.underlying
}
