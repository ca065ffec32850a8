/*
 * Tests StreamUtils, which reads or copies a stream with a given buffer size and optionally closes
 * it, and FileJournal, which stores each written stream as its own file named by prefix, id and
 * suffix under a root directory it creates, taking the id from a Guava Function.
 */
package com.avast.utils.stream

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File, InputStream}
import java.nio.file.Files

import com.google.common.base.Function
import org.junit.Assert._
import org.junit.Test

class StreamTest {

  /**
   * close() only records the call, so the test can see whether StreamUtils closed the stream.
   */
  private class Tracked(data: String) extends ByteArrayInputStream(data.getBytes("UTF-8")) {
    var closed = false
    override def close(): Unit = closed = true
  }

  private def fixedId(id: String) = new Function[FileJournal, String] {
    override def apply(input: FileJournal): String = id
  }

  @Test
  def readStreamFullyAndCopy(): Unit = {
    val in = new Tracked("abcdefghij")
    // A 3-byte buffer still yields all 10 bytes, and the stream stays open unless the third
    // argument is true.
    assertEquals("abcdefghij", new String(StreamUtils.readStream(in, 3), "UTF-8"))
    assertFalse(in.closed)
    val closing = new Tracked("xyz")
    assertEquals("xyz", new String(StreamUtils.readStream(closing, 2, true), "UTF-8"))
    assertTrue(closing.closed)
    val out = new ByteArrayOutputStream()
    StreamUtils.writeStreamToStream(new Tracked("copy me"), 4, out)
    assertEquals("copy me", out.toString("UTF-8"))
  }

  @Test
  def fileJournalWritesEachStreamAsItsOwnFile(): Unit = {
    val root = new File(Files.createTempDirectory("journal").toFile, "out")
    // The constructor creates the "out" directory. The timestamp provider gives digit-only ids,
    // and the two writes end up as two files in write order.
    val journal = new FileJournal(root.getAbsolutePath, "pre-", ".dat", FileJournal.TIMESTAMP_ID_PROVIDER)
    assertTrue(root.isDirectory)
    journal.write(new ByteArrayInputStream("one".getBytes("UTF-8")))
    journal.write(new ByteArrayInputStream("two".getBytes("UTF-8")))
    val files = root.listFiles().sortBy(_.getName)
    assertEquals(2, files.length)
    assertTrue(files.forall(_.getName.matches("pre-\\d+\\.dat")))
    assertEquals(Seq("one", "two"), files.map(f => new String(Files.readAllBytes(f.toPath), "UTF-8")).toSeq)
  }

  @Test
  def fileJournalWithTakenIdTimesOut(): Unit = {
    val root = Files.createTempDirectory("journal").toFile
    // Null prefix and suffix leave the file named by the id alone, "same".
    val journal = new FileJournal(root, null, null, fixedId("same"))
    journal.write(new ByteArrayInputStream("first".getBytes("UTF-8")))
    assertEquals("first", new String(Files.readAllBytes(new File(root, "same").toPath), "UTF-8"))
    // While the id is taken, a second write waits up to the 20 ms limit and then throws an
    // exception starting with "Timeout"; no other file is created.
    journal.setMaxWaitForIdMs(20)
    try {
      journal.write(new ByteArrayInputStream("second".getBytes("UTF-8")))
      fail()
    } catch {
      case e: RuntimeException => assertTrue(e.getMessage.startsWith("Timeout"))
    }
    assertEquals(Seq("same"), root.list().toSeq)
  }
}
