/*
 * Converts between byte arrays and hex text, and between byte arrays and big-endian Int and Long
 * values. The writers fill a fresh or caller-given array with the most significant byte first, and
 * the readers fold bytes back with the first byte highest.
 */
package com.avast.utils

import com.avast.utils.serialization.SerializationUtils
import com.google.common.io.BaseEncoding

object Bytes {

  /**
   * The bytes that a text of hex digits, upper or lower case, stands for; an odd length or a
   * non-hex character throws IllegalArgumentException.
   */
  def toBytes(hex: String): Array[Byte] = SerializationUtils.fromHexString(hex)

  /** Two lowercase hex digits a byte. */
  def toHexString(bytes: Array[Byte]): String = BaseEncoding.base16().lowerCase().encode(bytes)

  def int2bytes(value: Int): Array[Byte] = int2bytes(value, new Array[Byte](4))

  /**
   * Fills only arr(0) to arr(3), so arr needs at least four elements, and any further ones are
   * left as they were; 0x01020304 gives 1, 2, 3, 4.
   */
  def int2bytes(value: Int, arr: Array[Byte]): Array[Byte] = {
    arr(0) = ((value >> 24) & 0xFF).toByte
    arr(1) = ((value >> 16) & 0xFF).toByte
    arr(2) = ((value >> 8) & 0xFF).toByte
    arr(3) = (value & 0xFF).toByte

    arr
  }

  /**
   * Masking with 0xFF stops negative bytes from sign-extending over higher bits; two bytes [1, 2]
   * give 258 and an empty array gives 0.
   */
  def bytes2int(bytes: Array[Byte]): Int = {
    var result: Int = 0
    var i = 0
    var shift = (bytes.length - 1) * 8
    while (i < bytes.length) {
      result = result | ((bytes(i) & 0xFF) << shift)
      i += 1
      shift -= 8
    }

    result
  }

  def long2bytes(value: Long): Array[Byte] = long2bytes(value, new Array[Byte](8))

  /**
   * Needs at least eight elements in arr.
   */
  def long2bytes(value: Long, arr: Array[Byte]): Array[Byte] = {
    arr(0) = ((value >> 56) & 0xFF).toByte
    arr(1) = ((value >> 48) & 0xFF).toByte
    arr(2) = ((value >> 40) & 0xFF).toByte
    arr(3) = ((value >> 32) & 0xFF).toByte
    arr(4) = ((value >> 24) & 0xFF).toByte
    arr(5) = ((value >> 16) & 0xFF).toByte
    arr(6) = ((value >> 8) & 0xFF).toByte
    arr(7) = (value & 0xFF).toByte

    arr
  }

  def bytes2long(bytes: Array[Byte]): Long = {
    var result: Long = 0
    var i = 0
    var shift = (bytes.length - 1) * 8
    while (i < bytes.length) {
      // The 0xFFL mask widens each byte to Long before shifting, so shifts of 32 and above keep
      // their bits.
      result = result | ((bytes(i) & 0xFFL) << shift)
      i += 1
      shift -= 8
    }

    result
  }
}
