/*
 * Tests the data classes: DataSource, which holds read bytes, their digests and a rewindable read
 * position; ReloadingURLDataSource, which reloads a URL and notifies listeners only when the
 * content digest changes; and Spreadsheet, which parses and writes separated text. Reload tests
 * call load directly with a long period, or run the schedule against a local HTTP server and close
 * the sources afterwards.
 */
package com.avast.utils.data

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, File}
import java.nio.file.Files
import java.security.{MessageDigest, NoSuchAlgorithmException}
import java.util.concurrent.atomic.AtomicInteger

import org.junit.Assert._
import org.junit.Test

class DataTest {

  /**
   * Fills a source from the text, read in 4-byte chunks.
   */
  private def source(text: String): DataSource = {
    val ds = new DataSource
    ds.update(new ByteArrayInputStream(text.getBytes("UTF-8")), 4)
    ds
  }

  @Test
  def dataSourceReadsDataWithDigests(): Unit = {
    val ds = source("hello world")
    ds.addHashAlgorithms("SHA-256")
    ds.update(new ByteArrayInputStream("hello world".getBytes("UTF-8")), 4)
    // The second update replaces the content, so the size stays 11 rather than 22.
    assertEquals(11, ds.getSize)
    // MD5 is available without being added.
    assertEquals("5eb63bbbe01eeed093cb22bb8f5acdc3", ds.getHashString("MD5"))
    assertArrayEquals(MessageDigest.getInstance("SHA-256").digest("hello world".getBytes("UTF-8")), ds.getHash("SHA-256"))
    // an algorithm not added before is computed on demand
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("hello world".getBytes("UTF-8")), ds.getHash("SHA-1"))
    // The source is readable as an InputStream; after the end read gives -1 and resetReadIndex
    // rewinds to the first byte.
    assertEquals("hello world", new String(com.avast.utils.stream.StreamUtils.readStream(ds, 3), "UTF-8"))
    assertEquals(-1, ds.read())
    ds.resetReadIndex()
    assertEquals('h'.toInt, ds.read())
  }

  @Test
  def dataSourceEqualityByDigest(): Unit = {
    // Equality and hashCode follow the content: equal text gives equal sources, different text
    // does not, and two empty sources are equal.
    assertEquals(source("abc"), source("abc"))
    assertEquals(source("abc").hashCode, source("abc").hashCode)
    assertNotEquals(source("abc"), source("abd"))
    assertEquals(new DataSource, new DataSource)
    assertNotEquals(new DataSource, source("abc"))
    // empty data has no digest
    assertNull(source("").getHash("MD5"))
  }

  @Test(expected = classOf[NoSuchAlgorithmException])
  def dataSourceRejectsUnknownDigest(): Unit = {
    // An unknown algorithm fails when added, not when a hash is requested.
    new DataSource().addHashAlgorithms("NO-SUCH-DIGEST")
  }

  @Test
  def reloadingSourceTellsListenersOnlyWhenContentChanges(): Unit = {
    val file = File.createTempFile("reloading", ".txt")
    file.deleteOnExit()
    Files.write(file.toPath, "one".getBytes("UTF-8"))
    val changes = new AtomicInteger()
    // The 60000 ms period keeps the schedule out of the way, so only the explicit load calls run.
    val rds = new ReloadingURLDataSource(file.toURI.toURL.toString, 60000)
    rds.addListener(new DataChangeListener {
      override def onDataChange(): Unit = changes.incrementAndGet()
    })

    // The first load stores the content, notifies the listener once, sets the update time and
    // keeps the MD5 digest of the content.
    rds.load()
    assertEquals("one", new String(rds.getContent, "UTF-8"))
    assertEquals(1, changes.get())
    assertNotNull(rds.getLastUpdate)
    assertArrayEquals(MessageDigest.getInstance("MD5").digest("one".getBytes("UTF-8")), rds.getDataHash)

    // Same content: no notification, only the same-hash check time is recorded.
    rds.load()
    assertEquals(1, changes.get())
    assertNotNull(rds.getLastCheckWithSameHash)

    Files.write(file.toPath, "two".getBytes("UTF-8"))
    // Changed content notifies again and raises the update count to 2.
    rds.load()
    assertEquals("two", new String(rds.getContent, "UTF-8"))
    assertEquals(2, changes.get())
    assertEquals(2, rds.getUpdateTimes)
  }

  @Test
  def reloadingSourceLoadsOnScheduleAndCountsErrors(): Unit = {
    // Local server on a free port; only /data has a handler, so loads of /missing fail.
    val server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0)
    val body = "served".getBytes("UTF-8")
    server.createContext("/data", new com.sun.net.httpserver.HttpHandler {
      override def handle(exchange: com.sun.net.httpserver.HttpExchange): Unit = {
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
        exchange.close()
      }
    })
    server.start()
    try {
      val port = server.getAddress.getPort
      // The 50 ms period lets scheduled loads repeat quickly; the loop waits up to 10 seconds
      // until ok has content and missing has failed twice.
      val ok = new ReloadingURLDataSource("http://127.0.0.1:" + port + "/data", 50)
      val missing = new ReloadingURLDataSource("http://127.0.0.1:" + port + "/missing", 50)
      // close ends the thread of the executor the source made
      assertTrue(com.avast.utils.serialization.SerializationTest.poolThreadsEnd {
        ok.start()
        missing.start()
        val deadline = System.currentTimeMillis() + 10000
        while ((ok.getContent == null || missing.getErrorTimes < 2) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        ok.close()
        missing.close()
      })
      assertEquals("served", new String(ok.getContent, "UTF-8"))
      // Repeated loads of unchanged content leave the update count at 1.
      assertEquals(1, ok.getUpdateTimes)
      assertTrue(missing.getErrorTimes >= 2)
      assertNotNull(missing.getLastError)
      assertNull(missing.getContent)
    } finally {
      server.stop(0)
    }
  }

  @Test
  def spreadsheetWithHeaderLooksUpByColumnName(): Unit = {
    // Column names and values are trimmed ("Name; Age" gives "Age", "ann " gives "ann"); name
    // lookup ignores case; an unknown column gives -1 or null, and an out-of-range row gives null.
    val sheet = new Spreadsheet(new ByteArrayInputStream("Name; Age\nann ;30\nbob;\n".getBytes("UTF-8")), ';', true)
    assertArrayEquals(Array[AnyRef]("Name", "Age"), sheet.getColNames.asInstanceOf[Array[AnyRef]])
    assertEquals(2, sheet.getRowCount)
    assertEquals("ann", sheet.getValue("name", 0))
    assertEquals("30", sheet.getValue("AGE", 0))
    assertEquals("", sheet.getValue("age", 1))
    assertEquals(-1, sheet.getColIndex("missing"))
    assertNull(sheet.getValue("missing", 0))
    assertNull(sheet.getValue(0, 2))
    assertNull(sheet.getRow(-1))
  }

  @Test
  def spreadsheetWithoutHeaderAndWritingDoublesEscapeChar(): Unit = {
    // Without a header every line is a row, so (1, 1) is "d".
    val sheet = new Spreadsheet(new ByteArrayInputStream("a,b\nc,d".getBytes("UTF-8")), ',', false)
    assertEquals(0, sheet.getColNames.length)
    assertEquals("d", sheet.getValue(1, 1))

    val out = new ByteArrayOutputStream()
    // writeTo doubles the escape character inside values: y" becomes y"", and each line ends with
    // a newline.
    new Spreadsheet(Array("x", "y\""), java.util.Arrays.asList(Array("1", "say \"hi\""))).writeTo(out, true, ';', '"')
    assertEquals("x;y\"\"\n1;say \"\"hi\"\"\n", out.toString("UTF-8"))
    out.reset()
    // With the header flag off, only the rows are written.
    sheet.writeTo(out, false, '|', '\\')
    assertEquals("a|b\nc|d\n", out.toString("UTF-8"))
    // a value holding the separator is enclosed, so it stays one column
    out.reset()
    new Spreadsheet(Array("v"), java.util.Arrays.asList(Array("a;b", "c"))).writeTo(out, false, ';', '"')
    assertEquals("\"a;b\";c\n", out.toString("UTF-8"))
  }
}
