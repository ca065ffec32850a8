/*
 * Covers small helpers: per-key counters, properties loading from a file or stream, human-readable
 * byte counts and speeds, string-to-type conversion, path normalization, jar versions, big-endian
 * byte conversions and the system clock. Each test builds its own inputs and checks exact outputs,
 * with decimal commas replaced so locale does not matter.
 */
package com.avast.utils

import java.io.{ByteArrayInputStream, File}
import java.nio.file.Files

import com.avast.utils.time.SystemClock
import org.junit.Assert._
import org.junit.Test

class UtilsTest {

  @Test
  def countersMapCountsPerKeyAndMissingKeyCountsZero(): Unit = {
    // inc and incLock update the same count, so "a" goes 1 then 2; a key never counted reads 0.
    val counters = CountersMap.newConcurrent(classOf[String])
    assertEquals(1L, counters.inc("a"))
    assertEquals(2L, counters.incLock("a"))
    counters.inc("b")
    assertEquals(2L, counters.getCnt("a"))
    assertEquals(1L, counters.getCntLock("b"))
    assertEquals(0L, counters.getCnt("missing"))
  }

  @Test
  def propertiesLoaderReadsFileAndStream(): Unit = {
    val file = File.createTempFile("props", ".properties")
    file.deleteOnExit()
    Files.write(file.toPath, "a=1\nb = two\n".getBytes("UTF-8"))
    val loader = new PropertiesLoader(file.getAbsolutePath)
    assertEquals("1", loader.get("a"))
    // The value for b comes back without the spaces around "=".
    assertEquals("two", loader.get("b"))
    assertNull(loader.get("c"))
    assertEquals(java.util.Collections.singletonMap("x", "y"),
      new PropertiesLoader(new ByteArrayInputStream("x=y".getBytes("UTF-8"))).getEntries)
  }

  @Test
  def humanReadableByteCountsAndSpeeds(): Unit = {
    // Below 1024 the count stays in bytes; 1536 / 1024 gives 1.5 KiB, and with the flag set 1500 /
    // 1000 gives 1.5 kB.
    assertEquals("999 B", Utils.toHumanReadableByteCount(999))
    assertEquals("1.5 KiB", Utils.toHumanReadableByteCount(1536).replace(',', '.'))
    assertEquals("1.5 kB", Utils.toHumanReadableByteCount(1500, true).replace(',', '.'))
    assertEquals("2.0 MiB", Utils.toHumanReadableByteCount(2L * 1024 * 1024).replace(',', '.'))
    // the interval is cut to whole seconds, at least one
    assertEquals("1.0 KiB/s", Utils.toHumanReadableSpeed(2048, 2999).replace(',', '.'))
    // 2999 ms is cut to 2 s, so 2048 / 2 = 1.0 KiB/s; 500 ms is cut to 0 and raised to 1 s, so
    // 2000 / 1 = 2.0 kB/s.
    assertEquals("2.0 kB/s", Utils.toHumanReadableSpeed(2000, 500, true).replace(',', '.'))
  }

  @Test
  def convertValueByTargetClass(): Unit = {
    // The target class selects the parser, primitive or boxed; Char takes the first character, and
    // an unsupported class such as Object throws IllegalArgumentException.
    assertEquals(42, Utils.convertValue("42", classOf[Int]))
    assertEquals(42L, Utils.convertValue("42", classOf[java.lang.Long]))
    assertEquals(1.5, Utils.convertValue("1.5", classOf[Double]))
    assertEquals(1.5f, Utils.convertValue("1.5", classOf[Float]))
    assertEquals(true, Utils.convertValue("true", classOf[java.lang.Boolean]))
    assertEquals(7.toByte, Utils.convertValue("7", classOf[Byte]))
    assertEquals('x', Utils.convertValue("xyz", classOf[Char]))
    assertEquals("s", Utils.convertValue("s", classOf[String]))
    try {
      Utils.convertValue("1", classOf[Object])
      fail()
    } catch {
      case _: IllegalArgumentException =>
    }
  }

  @Test
  def normalizePathIsAbsoluteWithoutDotsOrTrailingSeparator(): Unit = {
    val sep = File.separator
    // Surrounding spaces are trimmed, "b/.." is removed and the trailing separator dropped, so "
    // /a/b/../c/ " becomes /a/c; "./x" resolves against the working directory.
    assertEquals(sep + "a" + sep + "c", Utils.normalizePath(" /a/b/../c/ "))
    assertEquals(new File("x").getAbsolutePath, Utils.normalizePath("./x"))
  }

  @Test
  def jarVersionOnlyForClassesFromJars(): Unit = {
    // The test's own class gives null while the slf4j Logger class gives a version string.
    assertNull(Utils.getJarVersion(classOf[UtilsTest]))
    assertEquals("1.7.36", Utils.getJarVersion(classOf[org.slf4j.Logger]))
  }

  @Test
  def bytesBigEndianRoundTrips(): Unit = {
    // Big-endian: 0x01020304 becomes 1, 2, 3, 4; shorter arrays are read as unsigned bytes, so [1,
    // 2] is 1 * 256 + 2 = 258, [-1] is 255 and an empty array is 0.
    assertArrayEquals(Array[Byte](1, 2, 3, 4), Bytes.int2bytes(0x01020304))
    assertEquals(-2, Bytes.bytes2int(Bytes.int2bytes(-2)))
    assertEquals(258, Bytes.bytes2int(Array[Byte](1, 2)))
    assertEquals(0, Bytes.bytes2int(Array[Byte]()))
    // 0x1000000ff splits into high word 1 and low byte 0xff, shown as -1.
    assertArrayEquals(Array[Byte](0, 0, 0, 1, 0, 0, 0, -1), Bytes.long2bytes(0x1000000ffL))
    assertEquals(Long.MinValue + 5, Bytes.bytes2long(Bytes.long2bytes(Long.MinValue + 5)))
    assertEquals(255L, Bytes.bytes2long(Array[Byte](-1)))
  }

  @Test
  def systemClockGivesEpochMillis(): Unit = {
    val before = System.currentTimeMillis()
    val epoch = SystemClock.epoch
    assertTrue(epoch >= before && epoch <= System.currentTimeMillis())
  }
}
