/*
 * Round-trips protobuf messages through writers that store each message as a hex line and readers
 * that return one record's bytes per read(), for both the gpb package and its serialization
 * subpackage, including chunked writers that split messages across files. The temp package's
 * FileWriterImpl and SerializationUtils are checked here too. readAll sorts files by name, reads
 * each to the end and parses every record, so results can be compared with the five fixture
 * messages.
 */
package com.avast.utils.gpb

import java.io.{File, IOException}
import java.nio.file.Files

import com.avast.utils.gpb.proto.UtilsTest.BigMessage
import com.google.protobuf.MessageLite
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class GpbFilesTest {

  /**
   * Five distinct messages with offsets 1 to 5 and texts "m1" to "m5".
   */
  private val messages = (1 to 5).map(i => BigMessage.newBuilder().setOffset(i).setText("m" + i).build())

  /**
   * Each reader is adapted to a (next, close) pair, so both reader classes share one loop; close
   * runs in finally even when parsing fails.
   */
  private def readAll(files: Seq[File], read: File => (() => Array[Byte], () => Unit)): Seq[BigMessage] =
    files.sortBy(_.getName).flatMap { f =>
      val (next, close) = read(f)
      // read gives null after the last line
      try { Iterator.continually(next()).takeWhile(_ != null).map(BigMessage.parseFrom).toList } finally { close() }
    }

  private def reader(f: File) = {
    val r = new GPBFileReader(f)
    (() => r.read(), () => r.close())
  }

  private def serializationReader(f: File) = {
    val r = new serialization.GPBFileReader(f)
    (() => r.read(), () => r.close())
  }

  /**
   * The 3 ms pause between writes keeps the messages a few milliseconds apart.
   */
  private def writeAll(write: MessageLite => Unit): Unit = messages.foreach { m =>
    write(m)
    Thread.sleep(3)
  }

  @Test
  def fileWriterWritesHexLinesThatReadBack(): Unit = {
    val file = new File(Files.createTempDirectory("gpb").toFile, "one.hex")
    val writer = new GPBFileWriterImpl(file, false)
    writeAll(writer.write)
    writer.close()
    // The first line is the first message's bytes as lowercase two-digit hex.
    assertEquals(messages.head.toByteArray.map("%02x".format(_)).mkString, Files.readAllLines(file.toPath).get(0))
    assertEquals(messages, readAll(Seq(file), reader))

    val other = new File(file.getParentFile, "two.hex")
    val serializationWriter = new serialization.GPBFileWriterImpl(other, true)
    writeAll(serializationWriter.write)
    serializationWriter.close()
    assertEquals(messages, readAll(Seq(other), serializationReader))
  }

  @Test
  def chunkedWritersSplitIntoFiles(): Unit = {
    val dir = Files.createTempDirectory("gpb").toFile
    // Chunk size 2 turns 5 messages into 3 files of 2, 2 and 1; the 60 s quiet period keeps timed
    // commits out of the way.
    val writer = new GPBChunkedFileWriter(new File(dir, "a"), "msg", ".hex", 2, 60000)
    writeAll(writer.write)
    writer.close()
    assertEquals(3, new File(dir, "a").listFiles().length)
    assertEquals(messages, readAll(new File(dir, "a").listFiles().toSeq, reader))

    val serializationWriter = new serialization.GPBChunkedFileWriter(new File(dir, "b"), "msg", ".hex", 2, 60000)
    writeAll(serializationWriter.write)
    // The serialization variant is committed explicitly before close.
    serializationWriter.commit()
    serializationWriter.close()
    assertEquals(3, new File(dir, "b").listFiles().length)
    assertEquals(messages, readAll(new File(dir, "b").listFiles().toSeq, serializationReader))

    // rolls within one millisecond still get files of their own
    val fast = new GPBChunkedFileWriter(new File(dir, "c"), "msg", ".hex", 1, 60000)
    // No pauses here, so rolls with chunk size 1 can fall within one millisecond.
    messages.foreach(fast.write)
    fast.close()
    assertEquals(messages, readAll(new File(dir, "c").listFiles().toSeq, reader))
  }

  @Test
  def tempChunkedWriterCommitsAfterQuietPeriod(): Unit = {
    val dir = Files.createTempDirectory("gpb").toFile
    // Same thread check as SerializationTest.poolThreadsEnd, written inline: snapshot the "pool-"
    // threads before creating the writer, then wait up to 2 s for any new ones to end.
    def pools = Thread.getAllStackTraces.keySet.asScala.filter(_.getName.startsWith("pool-")).toSet
    val before = pools
    // The 500 ms pause exceeds the 100 ms quiet period, so the two messages land in two files.
    val writer = new serialization.GPBChunkedFileWriter(dir, "msg", ".hex", 100, 100)
    writer.write(messages(0))
    Thread.sleep(500)
    writer.write(messages(1))
    writer.close()
    assertEquals(2, dir.listFiles().length)
    // close ends the commit thread
    val deadline = System.currentTimeMillis() + 2000
    while ((pools -- before).nonEmpty && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(Set(), pools -- before)
  }

  @Test
  def readersRefuseMissingFilesAndWritersClosedOnes(): Unit = {
    val missing = new File(Files.createTempDirectory("gpb").toFile, "missing")
    // Both reader classes raise IOException for a missing file.
    for (open <- Seq(() => new GPBFileReader(missing), () => new serialization.GPBFileReader(missing))) {
      try {
        open()
        fail()
      } catch {
        case _: IOException =>
      }
    }
    val writer = new temp.FileWriterImpl(missing, false)
    writer.write("x")
    writer.close()
    // a bare file name is written in the working directory
    val bare = new File("gpb-files-test.txt")
    val inWorkingDir = new temp.FileWriterImpl(bare, false)
    try {
      inWorkingDir.write("x")
      inWorkingDir.close()
      assertEquals("x", new String(Files.readAllBytes(bare.toPath), "UTF-8"))
    } finally {
      // The file is deleted in finally, so the working directory stays clean even when the
      // assertion fails.
      bare.delete()
    }
    try {
      writer.write("y")
      fail()
    } catch {
      case _: IOException =>
    }
  }

  @Test
  def tempSerializationUtilsRoundTripsAndChecksLengths(): Unit = {
    val u = new temp.SerializationUtils
    assertEquals(-9, u.bytesToInt(u.intToBytes(-9)))
    assertEquals(1L << 40, u.bytesToLong(u.longToBytes(1L << 40)))
    assertEquals(0.5f, u.bytesToFloat(u.floatToBytes(0.5f)), 0f)
    assertEquals(0.25, u.bytesToDouble(u.doubleToBytes(0.25)), 0.0)
    assertTrue(u.bytesToBoolean(u.booleanToBytes(true)))
    // Mixed-case hex "0AfF" gives 10 and -1.
    assertArrayEquals(Array[Byte](10, -1), temp.SerializationUtils.fromHexString("0AfF"))
    try {
      u.bytesToInt(new Array[Byte](3))
      fail()
    } catch {
      case _: IllegalArgumentException =>
    }
  }
}
