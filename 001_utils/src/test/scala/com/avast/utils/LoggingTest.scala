/*
 * Checks that the Logging trait evaluates message arguments only for enabled levels, its hex
 * helpers for arrays and buffers, and that closeAfter and the rich stream wrappers close a
 * resource after a block, including when the block or the close throws.
 */
package com.avast.utils

import java.io.{ByteArrayInputStream, ByteArrayOutputStream, IOException, InputStream, OutputStream}
import java.nio.ByteBuffer

import com.avast.utils.io.AutoCloseables._
import org.junit.Assert._
import org.junit.Test

class LoggingTest {

  private object Logged extends Logging {
    /**
     * Incremented by each arg() call, so it shows which log calls evaluated their arguments.
     */
    var evaluated = 0
    def arg(): AnyRef = { evaluated += 1; "arg" }
    def logAll(): Unit = {
      debug("debug {}", arg())
      trace("trace {}", arg())
      info("info {}", arg())
      warn("warn {} {}", arg(), arg())
      warn(new IllegalStateException("shown"))("warn with exception")
      error("error", new IllegalStateException("shown"))
    }
    def hexOf(b: Array[Byte]): String = hex(b)
    def hexOf(bb: ByteBuffer): String = hex(bb)
  }

  @Test
  def argumentsAreEvaluatedOnlyForEnabledLevels(): Unit = {
    // slf4j-simple logs INFO and above
    Logged.logAll()
    // info evaluates arg once and warn twice, giving 3; the debug and trace arguments are not
    // evaluated.
    assertEquals(3, Logged.evaluated)
  }

  @Test
  def hexHelpers(): Unit = {
    assertEquals("0aff", Logged.hexOf(Array[Byte](10, -1)))
    assertEquals("<none>", Logged.hexOf(null: Array[Byte]))
    assertEquals("<none>", Logged.hexOf(null: ByteBuffer))
    val bb = ByteBuffer.wrap(Array[Byte](1, 2, 3, 4, 5))
    bb.position(2)
    // Only the bytes from position to limit (3, 4, 5) are rendered, and they are consumed, leaving
    // nothing remaining.
    assertEquals("030405", Logged.hexOf(bb))
    assertEquals(0, bb.remaining())
  }

  /**
   * Records that close ran and can throw on close, to test that a close failure does not replace
   * the block's result.
   */
  private class Tracked(failOnClose: Boolean) extends ByteArrayInputStream("data".getBytes("UTF-8")) {
    var closed = false
    override def close(): Unit = {
      closed = true
      if (failOnClose) throw new IOException("close failed")
    }
  }

  @Test
  def closeAfterClosesEvenWhenTheBlockThrows(): Unit = {
    val in = new Tracked(false)
    // closeAfter returns the block's result, here the first byte 'd', and closes the stream
    // afterwards.
    assertEquals('d'.toInt, in.closeAfter(_.read()))
    assertTrue(in.closed)
    val other = new Tracked(false)
    try {
      other.closeAfter(_ => throw new IllegalStateException)
      fail()
    } catch {
      case _: IllegalStateException => assertTrue(other.closed)
    }
  }

  @Test
  def richStreamsCloseAfterTheBlock(): Unit = {
    import com.avast.utils.io._
    val in = new Tracked(true)
    // the close failure is only logged
    assertEquals("data", in { s: InputStream => new String(com.avast.utils.stream.StreamUtils.readStream(s, 2), "UTF-8") })
    assertTrue(in.closed)

    var outClosed = false
    val out = new ByteArrayOutputStream() {
      override def close(): Unit = outClosed = true
    }
    try {
      out { s: OutputStream => s.write(1); throw new IllegalStateException }
      fail()
    } catch {
      case _: IllegalStateException => assertTrue(outClosed)
    }
    // The byte written before the throw stays in the stream, and close still ran.
    assertEquals(1, out.size())
    // An implicit conversion turns the stream into a RichInputStream, which is still usable as a
    // plain InputStream.
    val rich: RichInputStream = new Tracked(false)
    val plain: InputStream = rich
    assertEquals('d'.toInt, plain.read())
  }
}
