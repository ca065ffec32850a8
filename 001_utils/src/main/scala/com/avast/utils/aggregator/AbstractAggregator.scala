/*
 * Collects items into one of two in-memory lists and packs the filled list into one archive file.
 * Items go in through add, and packItems swaps lists via switchBuffer so adds continue during a
 * pack. A daemon timer calls packItems every packingPeriod milliseconds, and so does a new thread
 * once a positive countLimit is reached. The subclass's packZip or packGZip writes the archive
 * using getTempFile, getOutputFile and schedulePacking.
 */
package com.avast.utils.aggregator

import java.io.{File, IOException}
import java.nio.file.{Files, Path}
import java.util
import java.util.TimerTask
import java.util.concurrent.Semaphore
import java.util.concurrent.atomic.AtomicReference

import com.avast.jmx.{JMXOperation, MyDynamicBean, JMXProperty}
import org.slf4j.LoggerFactory

abstract class AbstractAggregator[T](name: String, @JMXProperty packingPeriod: Int, @JMXProperty protected val countLimit: Int, fileNameResolver: () => File, archiveType: Int, gzipFileSeparator: String) {
  protected val LOGGER = LoggerFactory.getLogger(this.getClass)

  /**
   * Lazy, so registration in the constructor uses an overriding definition, such as the
   * DataAggregator name in Aggregator.
   */
  lazy protected val jmxName: String = this.getClass.getPackage.getName + ":type=Aggregator[%s]".format(name)

  private val buffer1: util.List[T] = new util.LinkedList[T]()
  private val buffer2: util.List[T] = new util.LinkedList[T]()
  private val buffer: AtomicReference[util.List[T]] = new AtomicReference[util.List[T]](buffer1)

  /**
   * packingLock lets one pack run at a time, and callers that fail tryAcquire skip rather than
   * wait; timerLock does the same for rescheduling.
   */
  protected val packingLock = new Semaphore(1)
  protected val timerLock = new Semaphore(1)
  protected val timer = new java.util.Timer(name + " timer", true)
  protected var timerTask: AtomicReference[TimerTask] = new AtomicReference[TimerTask](null)

  // Runs during construction, so a packingPeriod below 3000 ms makes object creation fail with
  // IllegalArgumentException.
  schedulePacking()
  MyDynamicBean.exposeAndRegisterSilently(jmxName, this)

  protected def schedulePacking(): Unit = {
    if (packingPeriod < 3000) throw new IllegalArgumentException("Packing period cannot be less than 3s!")

    if (timerLock.tryAcquire()) {
      try {
        // The previous task is cancelled before a fresh one is scheduled, so a call after each
        // pack restarts the period instead of adding a second timer.
        timer.schedule(timerTask.synchronized {
          if (timerTask.get() != null) timerTask.get().cancel()
          timerTask.set(new TimerTask {
            def run(): Unit = {
              LOGGER.debug("File packing timer run")
              if (buffer.get().size() > 0) packItems()
            }
          })
          timerTask.get()
        }, packingPeriod, packingPeriod)
      } finally {
        timerLock.release()
      }
    } else {
      LOGGER.warn("Cannot schedule timer multiple times simultaneously!")
    }
  }

  def this(name: String, packingPeriod: Int, countLimit: Int, fileNameResolver: () => File, archiveType: Int) {
    // Constructors without countLimit pass 0, which turns off count-triggered packing in add.
    this(name, packingPeriod, countLimit, fileNameResolver, archiveType, "\0\0")
  }

  def this(name: String, packingPeriod: Int, fileNameResolver: () => File, archiveType: Int, gzipFileSeparator: String) {
    this(name, packingPeriod, 0, fileNameResolver, archiveType, gzipFileSeparator)
  }

  def this(name: String, packingPeriod: Int, fileNameResolver: () => File, archiveType: Int) {
    this(name, packingPeriod, 0, fileNameResolver: () => File, archiveType, "\0\0")
  }

  @JMXOperation(description = "Packs files in list independently on set interval or count limit")
  def packItems() {
    if (packingLock.tryAcquire()) {
      try {
        if (buffer.get().size() == 0) {
          LOGGER.debug("No items to pack")
          return
        }
        LOGGER.debug("File packing start, " + buffer.get().size() + " files waiting")

        val l = switchBuffer()
        // Any other archiveType value throws MatchError, which the catch below logs.
        archiveType match {
          case AggregatorArchiveType.ZIP => packZip(l)
          case AggregatorArchiveType.GZIP => packGZip(l)
        }
      } catch {
        case e: Throwable => LOGGER.error("Error while packing aggregated items", e)
      } finally {
        packingLock.release()
        LOGGER.debug("File packing end")
      }
    }
  }

  protected def packZip(items: util.List[T])

  protected def packGZip(items: util.List[T])

  // Makes the other buffer the active one and returns the one that was filled so far
  protected def switchBuffer(): util.List[T] = {
    var l: util.List[T] = null
    // The new list is set under the monitor add() takes, so no add reaches the returned list.
    buffer.synchronized {
      l = buffer.get()
      // Example: if buffer1 was active with 5 items, it is returned and buffer2 takes new adds
      // until the next switch.
      buffer.set(if (l.equals(buffer1)) buffer2 else buffer1)
    }
    l
  }

  protected def getOutputFile: Path = {
    val file: Path = fileNameResolver().toPath
    // The resolver is called on every pack, and any existing file at that path is removed first.
    Files.deleteIfExists(file)

    val dir: Path = file.getParent
    // Only the immediate parent is created; a missing grandparent makes createDirectory throw.
    if (Files.notExists(dir)) Files.createDirectory(dir)
    if (Files.notExists(dir)) throw new IOException("Cannot open/create dir for packed files")

    file
  }

  protected def getTempFile: Path = {
    val tempFile: File = File.createTempFile("packer_" + name.hashCode + "_", "_aggregated" + (if (archiveType == AggregatorArchiveType.GZIP) ".gz" else ".zip"))
    // Deleting the new empty file leaves a unique unused path where the packer creates the
    // archive.
    tempFile.delete
    tempFile.toPath
  }

  /**
   * Hook the packers call for each packed item; it does nothing here.
   */
  protected def onRemove(item: T) {
  }

  def add(item: T) {
    // The add holds the lock that switchBuffer takes, so no item lands in a list being packed, and
    // the count includes this item.
    val count = buffer.synchronized {
      buffer.get().add(item)
      buffer.get().size()
    }

    // Example: with countLimit 100 the 100th add starts a thread; later adds also start threads,
    // but their packItems calls return at once while a pack holds packingLock.
    if (countLimit > 0 && count >= countLimit) new Thread(name + " thread") {
      override def run(): Unit = packItems()
    }.start()
  }

  @JMXProperty(name = "size")
  def getSize: Int = buffer.get().synchronized {
    buffer.get().size
  }
}

object AggregatorArchiveType {
  /**
   * Values for archiveType, matched in packItems.
   */
  val ZIP = 0
  val GZIP = 1
}
