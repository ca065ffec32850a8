/*
 * Mixes into Logging helpers that render protobuf ByteStrings as lowercase hex, printing
 * EmptyOptionString for null or absent values.
 */
package com.avast.utils.gpb

import com.avast.utils.Logging
import com.google.protobuf.ByteString
import org.apache.commons.codec.binary.Hex

trait GpbLogging extends Logging {
  @inline
  protected[this] def hex(bs: ByteString): String = hexOptBs(Option(bs))

  @inline
  protected[this] def hexOptBs(o: Option[ByteString]): String = {
    o.map(bs => Hex.encodeHexString(bs.toByteArray)).getOrElse(EmptyOptionString)
  }

}
