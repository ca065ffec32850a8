/*
 * Covers SerializationUtils' conversions between primitives and fixed-length big-endian byte
 * arrays plus hex parsing, the HexBytesStringToDecimal command, ChunkedFileWriter, which spreads
 * written strings over files in a directory and commits after a quiet period, and FileWriterImpl,
 * which creates its file on first write. poolThreadsEnd lets a test check that a writer's
 * background threads stop once it is closed.
 */
package com.avast.utils.serialization

import java.io.{ByteArrayOutputStream, File, IOException, PrintStream}
import java.nio.file.Files

import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

object SerializationTest {
  /** Runs body and tells whether every pool thread it started ends within two seconds. */
  def poolThreadsEnd(body: => Unit): Boolean = {
    def pools = Thread.getAllStackTraces.keySet.asScala.filter(_.getName.startsWith("pool-")).toSet
    val before = pools
    body
    val deadline = System.currentTimeMillis() + 2000
    while ((pools -- before).nonEmpty && System.currentTimeMillis() < deadline) Thread.sleep(10)
    (pools -- before).isEmpty
  }
}

class SerializationTest {

  /**
   * Each call gives a new directory, so tests never see each other's files.
   */
  private def tempDir(): File = Files.createTempDirectory("writer").toFile

  /**
   * Files are sorted by name, and the assertions expect that order to match the order of the
   * writes.
   */
  private def contents(dir: File): Seq[String] =
    dir.listFiles().sortBy(_.getName).map(f => new String(Files.readAllBytes(f.toPath), "UTF-8")).toSeq

  @Test
  def primitivesToAndFromBigEndianBytes(): Unit = {
    val u = new SerializationUtils
    // Big-endian: 256 becomes 0, 0, 1, 0.
    assertArrayEquals(Array[Byte](0, 0, 1, 0), u.intToBytes(256))
    assertEquals(-7, u.bytesToInt(u.intToBytes(-7)))
    assertEquals(Long.MaxValue - 1, u.bytesToLong(u.longToBytes(Long.MaxValue - 1)))
    assertEquals(1.25f, u.bytesToFloat(u.floatToBytes(1.25f)), 0f)
    assertEquals(-3.5, u.bytesToDouble(u.doubleToBytes(-3.5)), 0.0)
    assertTrue(u.bytesToBoolean(u.booleanToBytes(true)))
    assertFalse(u.bytesToBoolean(u.booleanToBytes(false)))
    // A one-byte array holding 2 reads as false, so not every nonzero byte counts as true.
    assertFalse(u.bytesToBoolean(Array[Byte](2)))
    // Hex parsing accepts mixed case: 0xc8 and 0xff come back as the signed bytes -56 and -1.
    assertArrayEquals(Array[Byte](0x66, -56, -1), SerializationUtils.fromHexString("66c8Ff"))
  }

  @Test
  def wrongLengthsAndBadHexAreRejected(): Unit = {
    val u = new SerializationUtils
    // Each call passes a wrong length for its type, an odd-length hex string, or non-hex
    // characters, and each must raise IllegalArgumentException.
    for (call <- Seq(() => u.bytesToInt(new Array[Byte](3)), () => u.bytesToLong(new Array[Byte](4)), () => u.bytesToFloat(new Array[Byte](8)),
      () => u.bytesToDouble(new Array[Byte](2)), () => u.bytesToBoolean(new Array[Byte](0)), () => SerializationUtils.fromHexString("abc"),
      () => SerializationUtils.fromHexString("zz"))) {
      try {
        call()
        fail()
      } catch {
        case _: IllegalArgumentException =>
      }
    }
  }

  @Test
  def hexBytesStringToDecimalPrintsLowercaseHex(): Unit = {
    val out = new ByteArrayOutputStream()
    val original = System.out
    // Standard output is redirected with autoflush to capture what main prints, and restored in
    // finally so a failure cannot leave it redirected for later tests.
    System.setOut(new PrintStream(out, true))
    try {
      HexBytesStringToDecimal.main(Array("0AFF10"))
    } finally {
      System.setOut(original)
    }
    // The output is the same bytes in lowercase hex, "0aff10".
    assertEquals("0aff10", out.toString.trim)
    try {
      HexBytesStringToDecimal.main(Array("0AF"))
      fail()
    } catch {
      case _: IllegalArgumentException =>
    }
  }

  @Test
  def chunkedWriterStartsNewFileEveryChunkSize(): Unit = {
    val dir = tempDir()
    // Chunk size 2 with a 60 s quiet period, so only the size rolls files: five writes give "ab",
    // "cd" and "e". The writer creates the missing "sub" directory, and the sleeps keep the writes
    // a few milliseconds apart.
    val writer = new ChunkedFileWriter(new File(dir, "sub"), "chunk", ".txt", 2, 60000)
    for (s <- Seq("a", "b", "c", "d", "e")) {
      writer.write(s)
      Thread.sleep(3)
    }
    writer.close()
    assertEquals(Seq("ab", "cd", "e"), contents(new File(dir, "sub")))
    assertTrue(new File(dir, "sub").listFiles().forall(f => f.getName.startsWith("chunk_") && f.getName.endsWith(".txt")))

    // rolls within one millisecond still get files of their own
    val fast = new ChunkedFileWriter(new File(dir, "fast"), "chunk", ".txt", 1, 60000)
    Seq("a", "b", "c", "d", "e").foreach(fast.write)
    fast.close()
    assertEquals(Seq("a", "b", "c", "d", "e"), contents(new File(dir, "fast")))
  }

  @Test
  def chunkedWriterCommitsAfterQuietPeriod(): Unit = {
    val dir = tempDir()
    // close ends the commit thread
    assertTrue(SerializationTest.poolThreadsEnd {
      // The chunk size of 100 is never reached. The 500 ms pause exceeds the 100 ms quiet period,
      // so "first" is committed to its own file before "second" starts another.
      val writer = new ChunkedFileWriter(dir, "p", "", 100, 100)
      writer.write("first")
      Thread.sleep(500)
      writer.write("second")
      writer.close()
    })
    assertEquals(Seq("first", "second"), contents(dir))
  }

  @Test
  def fileWriterCreatesLazilyAppendsAndRefusesAfterClose(): Unit = {
    val file = new File(tempDir(), "deep/out.txt")
    val writer = new FileWriterImpl(file, true)
    writer.close()
    // Closing before any write leaves no file; the file and its "deep" parent appear only on the
    // first write.
    assertFalse(file.exists())
    writer.write("one ")
    writer.close()
    val appending = new FileWriterImpl(file, true)
    appending.write("two")
    appending.close()
    assertEquals("one two", new String(Files.readAllBytes(file.toPath), "UTF-8"))
    // A write after close raises IOException.
    try {
      appending.write("three")
      fail()
    } catch {
      case _: IOException =>
    }
    // first writes from several threads at once all reach the file
    for (_ <- 1 to 20) {
      val sharedFile = new File(tempDir(), "shared.txt")
      val shared = new FileWriterImpl(sharedFile, false)
      val go = new java.util.concurrent.CountDownLatch(1)
      val writers = (1 to 4).map(_ => new Thread {
        override def run(): Unit = { go.await(); shared.write("x") }
      })
      writers.foreach(_.start())
      go.countDown()
      writers.foreach(_.join())
      shared.close()
      assertEquals("xxxx", new String(Files.readAllBytes(sharedFile.toPath), "UTF-8"))
    }
    // Append set to false truncates the existing "one two".
    val overwriting = new FileWriterImpl(file, false)
    overwriting.write("new")
    overwriting.close()
    assertEquals(Seq("new"), Files.readAllLines(file.toPath).asScala)
  }
}
