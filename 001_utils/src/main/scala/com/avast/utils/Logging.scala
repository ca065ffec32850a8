/*
 * Wraps an SLF4J logger with level-guarded helpers and hex formatting of binary data for classes
 * that mix it in. Every public helper takes its message and arguments by name and checks the level
 * before delegating to a private logX method, so nothing is built when the level is off. The
 * private methods cast the arguments to AnyRef and spread them into SLF4J's varargs calls. The hex
 * helpers turn byte arrays or buffers into lower-case base16 text, and show a placeholder for null
 * input.
 */
package com.avast.utils

import java.nio.ByteBuffer

import com.google.common.io.BaseEncoding
import org.slf4j.{Logger, LoggerFactory}

/**
  * For logging purposes.
  */
trait Logging {

  /**
   * Named after the runtime class, so a class mixing this in logs under its own name, not under
   * Logging.
   */
  protected val Logger: Logger = LoggerFactory.getLogger(this.getClass)

  /**
   * Text returned by the hex helpers when the array or buffer passed in is null.
   */
  protected val EmptyOptionString: String = "<none>"

  /**
   * Option(null) is None, so a null array yields EmptyOptionString instead of throwing.
   */
  protected def hex(b: Array[Byte]): String = hexOpt(Option(b))

  /**
   * Reading the bytes moves the buffer's position to its limit, so afterwards the caller's buffer
   * has nothing remaining; pass bb.duplicate() to keep the original position.
   */
  protected def hex(bb: ByteBuffer): String = hexOptBb(Option(bb))

  protected def hexOpt(o: Option[Array[Byte]]): String = o.map(bytes => toHex(bytes)).getOrElse(EmptyOptionString)

  protected def hexOptBb(o: Option[ByteBuffer]): String = o.map(bb => toHex(toBytes(bb))).getOrElse(EmptyOptionString)

  /**
   * Because msg is by name, the string (and any hex() inside it) is only evaluated after
   * isInfoEnabled returns true.
   */
  protected def info(msg: => String): Unit = if (Logger.isInfoEnabled) {
    logInfo(msg) // no arguments
  }

  /**
   * arg1 is by name too; it is evaluated only when the varargs list for logInfo is built, which
   * happens inside the level check.
   */
  protected def info(msg: => String, arg1: => AnyRef): Unit = if (Logger.isInfoEnabled) {
    logInfo(msg, arg1) // one argument
  }

  protected def info(msg: => String, arg1: => AnyRef, arg2: => AnyRef): Unit =
    if (Logger.isInfoEnabled) {
      logInfo(msg, arg1, arg2) // multiple arguments
    }

  protected def info(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef): Unit =
    if (Logger.isInfoEnabled) {
      logInfo(msg, arg1, arg2, arg3) // multiple arguments
    }

  protected def info(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef): Unit =
    if (Logger.isInfoEnabled) {
      logInfo(msg, arg1, arg2, arg3, arg4) // multiple arguments
    }

  protected def info(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef, arg5: => AnyRef): Unit =
    if (Logger.isInfoEnabled) {
      logInfo(msg, arg1, arg2, arg3, arg4, arg5) // multiple arguments
    }

  protected def warn(msg: => String): Unit = if (Logger.isWarnEnabled) {
    logWarn(msg) // without exception
  }

  /**
   * Curried so the message can follow as a block, as in warn(e) { "..." }; it resolves to the
   * non-varargs logWarn(String, Throwable), so SLF4J gets the throwable as the exception and logs
   * its stack trace.
   */
  protected def warn(ex: Throwable)(msg: => String): Unit = if (Logger.isWarnEnabled) {
    logWarn(msg, ex) // with exception
  }

  protected def warn(msg: => String, arg1: => AnyRef): Unit = if (Logger.isWarnEnabled) {
    logWarn(msg, arg1) // one argument
  }

  protected def warn(msg: => String, arg1: => AnyRef, arg2: => AnyRef): Unit =
    if (Logger.isWarnEnabled) {
      logWarn(msg, arg1, arg2) // multiple arguments
    }

  protected def warn(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef): Unit =
    if (Logger.isWarnEnabled) {
      logWarn(msg, arg1, arg2, arg3) // multiple arguments
    }

  protected def warn(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef): Unit =
    if (Logger.isWarnEnabled) {
      logWarn(msg, arg1, arg2, arg3, arg4) // multiple arguments
    }

  protected def warn(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef, arg5: => AnyRef): Unit =
    if (Logger.isWarnEnabled) {
      logWarn(msg, arg1, arg2, arg3, arg4, arg5) // multiple arguments
    }

  /**
   * error offers only a plain message or a message with an exception, with no placeholder
   * arguments.
   */
  protected def error(msg: => String): Unit = if (Logger.isErrorEnabled) logError(msg)

  protected def error(msg: => String, ex: Throwable): Unit = if (Logger.isErrorEnabled) logError(msg, ex)

  protected def debug(msg: => String): Unit = if (Logger.isDebugEnabled) {
    logDebug(msg) // without exception
  }

  protected def debug(msg: => String, arg1: => AnyRef): Unit = if (Logger.isDebugEnabled) {
    logDebug(msg, arg1) // one argument
  }

  protected def debug(msg: => String, arg1: => AnyRef, arg2: => AnyRef): Unit =
    if (Logger.isDebugEnabled) {
      logDebug(msg, arg1, arg2) // multiple arguments
    }

  protected def debug(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef): Unit =
    if (Logger.isDebugEnabled) {
      logDebug(msg, arg1, arg2, arg3) // multiple arguments
    }

  protected def debug(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef): Unit =
    if (Logger.isDebugEnabled) {
      logDebug(msg, arg1, arg2, arg3, arg4) // multiple arguments
    }

  protected def debug(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef, arg5: => AnyRef): Unit =
    if (Logger.isDebugEnabled) {
      logDebug(msg, arg1, arg2, arg3, arg4, arg5) // multiple arguments
    }

  /**
   * debug and trace accept up to six arguments, while info and warn stop at five.
   */
  protected def debug(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef, arg5: => AnyRef, arg6: => AnyRef): Unit =
    if (Logger.isDebugEnabled) {
      logDebug(msg, arg1, arg2, arg3, arg4, arg5, arg6) // multiple arguments
    }

  protected def trace(msg: => String): Unit = if (Logger.isTraceEnabled) {
    logTrace(msg) // without exception
  }

  protected def trace(msg: => String, arg1: => AnyRef): Unit = if (Logger.isTraceEnabled) {
    logTrace(msg, arg1) // one argument
  }

  protected def trace(msg: => String, arg1: => AnyRef, arg2: => AnyRef): Unit =
    if (Logger.isTraceEnabled) {
      logTrace(msg, arg1, arg2) // multiple arguments
    }

  protected def trace(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef): Unit =
    if (Logger.isTraceEnabled) {
      logTrace(msg, arg1, arg2, arg3) // multiple arguments
    }

  protected def trace(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef): Unit =
    if (Logger.isTraceEnabled) {
      logTrace(msg, arg1, arg2, arg3, arg4) // multiple arguments
    }

  protected def trace(msg: => String, arg1: => AnyRef, arg2: => AnyRef, arg3: => AnyRef, arg4: => AnyRef, arg5: => AnyRef): Unit =
    if (Logger.isTraceEnabled) {
      logTrace(msg, arg1, arg2, arg3, arg4, arg5) // multiple arguments
    }

  protected def trace(msg: => String,
                      arg1: => AnyRef,
                      arg2: => AnyRef,
                      arg3: => AnyRef,
                      arg4: => AnyRef,
                      arg5: => AnyRef,
                      arg6: => AnyRef): Unit =
    if (Logger.isTraceEnabled) {
      logTrace(msg, arg1, arg2, arg3, arg4, arg5, arg6) // multiple arguments
    }

  /**
   * The arguments arrive as Any, so each is cast to AnyRef to match SLF4J's Object varargs; `: _*`
   * passes them as separate values rather than as one Seq.
   */
  private def logInfo(msg: String, args: Any*): Unit = {
    val objects = args.map(_.asInstanceOf[AnyRef])
    Logger.info(msg, objects: _*)
  }

  private def logWarn(msg: String, args: Any*): Unit = {
    val objects = args.map(_.asInstanceOf[AnyRef])
    Logger.warn(msg, objects: _*)
  }

  /**
   * Kept apart from the varargs overload so that warn(ex)(msg) binds here and passes ex as SLF4J's
   * exception parameter.
   */
  private def logWarn(msg: String, ex: Throwable): Unit = {
    Logger.warn(msg, ex)
  }

  private def logError(msg: String): Unit = {
    Logger.error(msg)
  }

  private def logError(msg: String, ex: Throwable): Unit = {
    Logger.error(msg, ex)
  }

  private def logDebug(msg: String, args: Any*): Unit = {
    val objects = args.map(_.asInstanceOf[AnyRef])
    Logger.debug(msg, objects: _*)
  }

  private def logTrace(msg: String, args: Any*): Unit = {
    val objects = args.map(_.asInstanceOf[AnyRef])
    Logger.trace(msg, objects: _*)
  }

  /**
   * Two lower-case hex characters per byte, e.g. bytes 0x0A, 0xFF give "0aff"; an empty array
   * gives an empty string.
   */
  private def toHex(bytes: Array[Byte]) = BaseEncoding.base16().lowerCase().encode(bytes)

  /**
   * Copies from the current position up to the limit, for example 3 bytes when position is 2 and
   * limit is 5, and advances the position by that count.
   */
  private def toBytes(bb: ByteBuffer): Array[Byte] = {
    val buffer = new Array[Byte](bb.remaining())
    bb.get(buffer)
    buffer
  }
}
