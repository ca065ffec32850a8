/*
 * Round-trips data through Encryption's AES and ARCFOUR instances and checks the output of its
 * main method. AES is tried with an explicit IV and without one; main's output is captured by
 * swapping System.out.
 */
package com.avast.utils.encryption

import java.io.{ByteArrayOutputStream, PrintStream}

import com.avast.utils.encryption.Encryption.EncryptionAlgorithm
import org.junit.Assert._
import org.junit.Test

class EncryptionTest {

  /**
   * 16-byte key; the payload spans more than one 16-byte block.
   */
  private val key = "0123456789abcdef".getBytes("UTF-8")
  private val plain = "some secret payload, longer than one block".getBytes("UTF-8")

  @Test
  def aesRoundTripsWithGivenOrZeroIv(): Unit = {
    val aes = Encryption.getInstance(EncryptionAlgorithm.AES)
    val iv = "fedcba9876543210".getBytes("UTF-8")
    val withIv = aes.encrypt(plain, key, iv)
    val zeroIv = aes.encrypt(plain, key)
    assertFalse(java.util.Arrays.equals(withIv, zeroIv))
    // Encrypting without an IV gives the same bytes as passing 16 zero bytes.
    assertArrayEquals(zeroIv, aes.encrypt(plain, key, new Array[Byte](16)))
    assertArrayEquals(plain, aes.decrypt(withIv, key, iv))
    assertArrayEquals(plain, aes.decrypt(zeroIv, key))
    // getInstance returns one shared instance per algorithm.
    assertSame(aes, Encryption.getInstance(EncryptionAlgorithm.AES))
  }

  @Test
  def arcfourRoundTrips(): Unit = {
    val rc4 = Encryption.getInstance(EncryptionAlgorithm.ARCFOUR)
    val encrypted = rc4.encrypt(plain, key)
    // ARCFOUR is a stream cipher, so the ciphertext is exactly as long as the plaintext.
    assertEquals(plain.length, encrypted.length)
    assertFalse(java.util.Arrays.equals(plain, encrypted))
    assertArrayEquals(plain, rc4.decrypt(encrypted, key))
  }

  @Test
  def mainPrintsAllHashTimings(): Unit = {
    val out = new ByteArrayOutputStream()
    val original = System.out
    // Output is captured while main runs; finally restores System.out even if main throws.
    System.setOut(new PrintStream(out, true))
    try {
      Encryption.main(Array())
    } finally {
      System.setOut(original)
    }
    val lines = out.toString.split("\n")
    // Eighteen lines, each a timing line for SHA, SHA-256 or SHA-512 in the pattern below.
    assertEquals(18, lines.length)
    assertTrue(lines.forall(_.matches("SHA(-256|-512)? hash of \\d+bytes avg\\. time : .+ms \\(\\d+MB/s\\), .+ byte blocks/s")))
  }
}
