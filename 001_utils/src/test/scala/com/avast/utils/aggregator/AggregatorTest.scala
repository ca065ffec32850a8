/*
 * Tests the aggregators that collect items and pack them into ZIP or GZIP archives at a path given
 * by a resolver function, triggered by item count, a timer, byte size or an explicit packItems
 * call, including through JMX. Each test uses its own aggregator name, which also names its MBean,
 * and its own archive in a shared temporary directory. Packing triggered by count or timer runs
 * asynchronously, so such tests poll for the archive and then sleep briefly so writing can finish.
 * The last test subclasses AbstractAggregator to check that items added during packing never reach
 * the list being packed.
 */
package com.avast.utils.aggregator

import java.io.{ByteArrayOutputStream, File}
import java.lang.management.ManagementFactory
import java.nio.file.{Files, Path}
import java.util
import java.util.concurrent.atomic.{AtomicBoolean, AtomicInteger}
import java.util.zip.{GZIPInputStream, ZipFile}
import javax.management.ObjectName

import com.google.common.io.ByteStreams
import org.junit.Assert._
import org.junit.Test

import scala.collection.JavaConverters._

class AggregatorTest {

  private val server = ManagementFactory.getPlatformMBeanServer
  private val dir = Files.createTempDirectory("aggregator").toFile

  /**
   * The target file is built only when the function is called, under dir/out.
   */
  private def resolver(name: String): () => File = () => new File(new File(dir, "out"), name)

  /**
   * Polls up to 10 seconds; the file may exist before it is fully written, which is why callers
   * sleep afterwards.
   */
  private def await(file: File): Unit = {
    val deadline = System.currentTimeMillis() + 10000
    while (!file.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    assertTrue(file + " not written", file.exists())
  }

  /**
   * Maps entry name to its content, dropping a leading "/" from names.
   */
  private def zipEntries(file: File): Map[String, String] = {
    val zip = new ZipFile(file)
    try zip.entries().asScala.map(e => e.getName.stripPrefix("/") -> new String(ByteStreams.toByteArray(zip.getInputStream(e)), "UTF-8")).toMap
    finally zip.close()
  }

  private def gunzip(file: File): String =
    new String(ByteStreams.toByteArray(new GZIPInputStream(Files.newInputStream(file.toPath))), "UTF-8")

  @Test
  def aggregatorPacksZipByCount(): Unit = {
    // Period 60000 ms, count 2 and separator "": the second add reaches the count and packs; ZIP
    // entries are named by index, 0 and 1.
    val agg = new Aggregator[String]("zipCount", 60000, 2, resolver("count.zip"), AggregatorArchiveType.ZIP, "")
    agg.add("a")
    agg.add("b")
    await(new File(dir, "out/count.zip"))
    Thread.sleep(100)
    assertEquals(Map("0" -> "a", "1" -> "b"), zipEntries(new File(dir, "out/count.zip")))
    assertEquals(0, agg.getSize)
  }

  @Test
  def aggregatorBeanShowsSizeAndPacksGzipOnOperation(): Unit = {
    // Count 0 and a long period leave packing to the explicit operation; the function serializes 1
    // as "n1", and GZIP writes the separator after each item, giving "n1|n2|".
    val agg = new Aggregator[Int]("gzipJmx", 60000, 0, resolver("jmx.gz"), AggregatorArchiveType.GZIP, "|", (i: Int) => ("n" + i).getBytes("UTF-8"))
    agg.add(1)
    agg.add(2)
    val name = new ObjectName("com.avast.utils.aggregator:type=DataAggregator[gzipJmx]")
    assertEquals(2, server.getAttribute(name, "size"))
    server.invoke(name, "packItems", Array(), Array())
    assertEquals("n1|n2|", gunzip(new File(dir, "out/jmx.gz")))
    assertEquals(0, server.getAttribute(name, "size"))
    // nothing to pack: the archive stays as it is
    agg.packItems()
    assertEquals("n1|n2|", gunzip(new File(dir, "out/jmx.gz")))
  }

  @Test
  def aggregatorPacksOnTimer(): Unit = {
    // 3000 ms is the shortest accepted period; the timer packs well within await's 10 seconds.
    val agg = new Aggregator[String]("timed", 3000, 0, resolver("timed.zip"), AggregatorArchiveType.ZIP, "")
    agg.add("t")
    await(new File(dir, "out/timed.zip"))
    Thread.sleep(100)
    assertEquals(Map("0" -> "t"), zipEntries(new File(dir, "out/timed.zip")))
  }

  @Test(expected = classOf[IllegalArgumentException])
  def packingPeriodUnderThreeSecondsIsRefused(): Unit = {
    new Aggregator[String]("short", 2999, 0, resolver("short.zip"), AggregatorArchiveType.ZIP, "")
  }

  @Test
  def filesAndPathsAggregatorsMoveFilesIntoZip(): Unit = {
    val f1 = new File(dir, "f1.txt")
    val f2 = new File(dir, "f2.txt")
    Files.write(f1.toPath, "one".getBytes("UTF-8"))
    Files.write(f2.toPath, "two".getBytes("UTF-8"))
    // a file of the same name from another directory is packed too
    val same = new File(Files.createDirectory(new File(dir, "other").toPath).toFile, "f1.txt")
    Files.write(same.toPath, "uno".getBytes("UTF-8"))
    // size counts all three adds, including the missing file; packing skips the missing file,
    // prefixes the repeated name with "1_" and moves the files, so f1 is gone afterwards.
    val files = new FilesAggregator("files", 60000, 0, resolver("files.zip"))
    files.add(f1)
    files.add(new File(dir, "missing.txt"))
    files.add(same)
    val filesName = new ObjectName("com.avast.utils.aggregator:type=FilesAggregator[files]")
    assertEquals(3, server.getAttribute(filesName, "size"))
    server.invoke(filesName, "packItems", Array(), Array())
    assertEquals(Map("f1.txt" -> "one", "1_f1.txt" -> "uno"), zipEntries(new File(dir, "out/files.zip")))
    assertFalse(f1.exists())

    // Count 1 makes the single add pack at once.
    val paths = new PathsAggregator("paths", 60000, 1, resolver("paths.zip"))
    paths.add(f2.toPath)
    await(new File(dir, "out/paths.zip"))
    Thread.sleep(100)
    assertEquals(Map("f2.txt" -> "two"), zipEntries(new File(dir, "out/paths.zip")))
    assertFalse(f2.exists())
  }

  @Test
  def sizeAggregatorClosesArchiveAtPackingSize(): Unit = {
    // Each resolver call advances archive, so successive archives get new names, size1 and size2.
    var archive = 0
    // Packing size 10 bytes: the first 5 bytes wait, the second 5 reach 10 and close size1.zip
    // holding both entries.
    val agg = new SizeAggregator("size", 60000, 10, () => { archive += 1; new File(dir, "out/size" + archive + ".zip") },
      (i: Int) => "entry" + i, AggregatorArchiveType.ZIP)
    agg.add("12345".getBytes("UTF-8"))
    assertEquals(5, agg.getAggregatedSize)
    val name = new ObjectName("com.avast.utils.aggregator:type=SizeAggregator[size]")
    assertEquals(5, server.getAttribute(name, "waitingBytes"))
    agg.add("67890".getBytes("UTF-8"))
    assertEquals(Map("entry0" -> "12345", "entry1" -> "67890"), zipEntries(new File(dir, "out/size1.zip")))
    assertEquals(0, agg.getAggregatedSize)

    // below the packing size the archive stays open until packItems
    agg.setFlushSize(3).add("abc".getBytes("UTF-8"))
    assertFalse(new File(dir, "out/size2.zip").exists())
    assertEquals(3, server.getAttribute(name, "bytesInCurrentFile"))
    server.invoke(name, "packItems", Array(), Array())
    assertEquals(Map("entry0" -> "abc"), zipEntries(new File(dir, "out/size2.zip")))
  }

  @Test
  def sizeAggregatorZipKeepsEntryIndexAcrossFlushes(): Unit = {
    // Four 4-byte items with flush size 5; the expected archive holds f0 to f3, so the flushes do
    // not reset entry numbering.
    val agg = new SizeAggregator("sz", 60000, 12, () => new File(dir, "out/sz.zip"), (i: Int) => "f" + i, AggregatorArchiveType.ZIP)
      .setFlushSize(5)
    for (i <- 0 to 3) agg.add(("abc" + i).getBytes("UTF-8"))
    agg.packItems()
    assertEquals((0 to 3).map(i => "f" + i -> ("abc" + i)).toMap, zipEntries(new File(dir, "out/sz.zip")))
  }

  @Test
  def sizeAggregatorGzipWithSeparator(): Unit = {
    // Without an archive type but with a separator, the archive is GZIP and the name function is
    // unused; 3 + 3 bytes reach the packing size of 6.
    val agg = new SizeAggregator("sizeGzip", 60000, 6, () => new File(dir, "out/size.gz"), (i: Int) => "unused", "\n")
    agg.add("abc".getBytes("UTF-8"))
    agg.add("def".getBytes("UTF-8"))
    assertEquals("abc\ndef\n", gunzip(new File(dir, "out/size.gz")))
  }

  @Test
  def sizeOrCountAggregatorPacksByCount(): Unit = {
    // Size 1000 is never reached, so the count of 2 triggers packing.
    val agg = new SizeOrCountAggregator("sizeOrCount", 60000, 1000, 2, () => new File(dir, "out/count.gz"), (i: Int) => "unused", "\n")
    agg.add("a".getBytes("UTF-8"))
    assertFalse(new File(dir, "out/count.gz").exists())
    agg.add("b".getBytes("UTF-8"))
    await(new File(dir, "out/count.gz"))
    Thread.sleep(100)
    assertEquals("a\nb\n", gunzip(new File(dir, "out/count.gz")))
    assertTrue(server.isRegistered(new ObjectName("com.avast.utils.aggregator:type=SizeOrCountAggregator[sizeOrCount]")))
  }

  @Test
  def addNeverReachesAListHandedToPacking(): Unit = {
    val late = new AtomicInteger()
    // packZip records whether its list grows while it yields; eight threads add continuously while
    // the main thread packs for 2 seconds, and late must stay 0.
    val agg = new AbstractAggregator[String]("race", 60000, 0, resolver("race.zip"), AggregatorArchiveType.ZIP, "") {
      protected def packZip(items: util.List[String]): Unit = {
        val n = items.size()
        for (_ <- 1 to 20) Thread.`yield`()
        if (items.size() != n) late.incrementAndGet()
        items.clear()
      }
      protected def packGZip(items: util.List[String]): Unit = ()
    }
    val done = new AtomicBoolean()
    val adders = (1 to 8).map(_ => new Thread { override def run(): Unit = while (!done.get()) agg.add("x") })
    adders.foreach(_.start())
    val end = System.currentTimeMillis() + 2000
    while (System.currentTimeMillis() < end) agg.packItems()
    done.set(true)
    adders.foreach(_.join())
    assertEquals(0, late.get())
  }
}
