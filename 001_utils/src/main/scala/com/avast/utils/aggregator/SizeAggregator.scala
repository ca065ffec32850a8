package com.avast.utils.aggregator

import java.io._
import java.nio.file.{Files, Path, StandardCopyOption}
import java.util.concurrent.atomic.{AtomicInteger, AtomicReference}
import java.util.zip.{GZIPOutputStream, ZipEntry, ZipOutputStream}

import com.avast.jmx.{JMXOperation, JMXProperty}
import com.google.common.io.ByteStreams

import scala.collection.JavaConversions._

class SizeAggregator(name: String,
                     packingPeriod: Int,
                     @JMXProperty packingSize: Int,
                     zipFileNameResolver: () => File,
                     insideFileNameResolver: (Int) => String,
                     archiveType: Int,
                     gzipFileSeparator: String)
    extends Aggregator[Array[Byte]](name, packingPeriod, 0, zipFileNameResolver, archiveType, gzipFileSeparator, (i) => i) {
  protected var flushSize = 100 * 1024 * 1024
  def getAggregatedSize: Int = waitingBytes.get()

  def setFlushSize(size: Int): SizeAggregator = {
    this.flushSize = size
    this
  }

  def this(name: String,
           packingPeriod: Int,
           packingSize: Int,
           zipFileNameResolver: () => File,
           insideFileNameResolver: (Int) => String,
           archiveType: Int) {
    this(name, packingPeriod, packingSize, zipFileNameResolver, insideFileNameResolver, archiveType, "\u0000\u0000")
  }

  def this(name: String,
           packingPeriod: Int,
           packingSize: Int,
           zipFileNameResolver: () => File,
           insideFileNameResolver: (Int) => String,
           gzipFileSeparator: String) {
    this(name,
         packingPeriod,
         packingSize,
         zipFileNameResolver,
         insideFileNameResolver,
         AggregatorArchiveType.GZIP,
         gzipFileSeparator)
  }

  def this(name: String, packingPeriod: Int, packingSize: Int, zipFileNameResolver: () => File, insideFileNameResolver: (Int) => String) {
    this(name,
         packingPeriod,
         packingSize,
         zipFileNameResolver,
         insideFileNameResolver,
         AggregatorArchiveType.GZIP,
         "\u0000\u0000")
  }

  protected override lazy val jmxName = "%s:type=%s".format(this.getClass.getPackage.getName, "SizeAggregator[%s]".format(name))

  protected val output = new AtomicReference[(Path, OutputStream)](null)
  @JMXProperty
  protected val bytesInCurrentFile = new AtomicInteger(0)
  @JMXProperty
  protected val waitingBytes = new AtomicInteger(0)
  // index of the next entry in the open ZIP, passed to insideFileNameResolver
  private var entryIndex: Int = 0

  @JMXOperation(description =
    "Packs files in list independently on set interval or size limit. Ends currently opened ZIP and finishes it.")
  override def packItems(): Unit = {
    flushItems()
    packingLock.acquire()
    try if (output.get() != null) {
      output.get()._2.close()
      val finalFile = getOutputFile
      val tmpFile = output.get()._1
      output.set(null)
      bytesInCurrentFile.set(0)
      LOGGER.info("Manually closing the output to %s, moving to final location %s".format(tmpFile.toAbsolutePath.toString,
                                                                                         finalFile.toAbsolutePath.toString))
      Files.move(tmpFile, finalFile)
    } finally packingLock.release()
  }

  def flushItems(): Unit = {
    if (packingLock.tryAcquire()) {
      try {
        if (getSize == 0) {
          LOGGER.debug("No items to pack")
        } else {
          LOGGER.debug("File packing start, " + getSize + " files waiting")
          val l = switchBuffer()

          archiveType match {
            case AggregatorArchiveType.ZIP =>
              val data = getData(l)
              if (data.length > 0) {
                if (output.get() == null) {
                  val file: Path = getTempFile
                  output.set((file, new ZipOutputStream(Files.newOutputStream(file))))
                  entryIndex = 0
                  LOGGER.info("Opening output to %s".format(output.get()._1.toAbsolutePath))
                }

                val zos: ZipOutputStream = output.get()._2.asInstanceOf[ZipOutputStream]

                LOGGER.info("Packing " + data.length + " data into: " + output.get()._1.toAbsolutePath)
                data.foreach { (p: Array[Byte]) =>
                  {
                    onRemove(p)
                    val is: ByteArrayInputStream = new ByteArrayInputStream(p)
                    zos.putNextEntry(new ZipEntry(insideFileNameResolver(entryIndex)))
                    ByteStreams.copy(is, zos)
                    is.close()
                    zos.closeEntry()
                    entryIndex += 1
                  }
                }

                if (bytesInCurrentFile.get() >= packingSize) {
                  zos.close()
                  val finalFile = getOutputFile
                  val tmpFile = output.get()._1
                  LOGGER.info("Closing the output to %s, moving to final location %s".format(output.get()._1.toAbsolutePath,
                                                                                             finalFile.toAbsolutePath))
                  output.set(null)
                  bytesInCurrentFile.set(0)

                  Files.move(tmpFile, finalFile, StandardCopyOption.REPLACE_EXISTING)
                }

                schedulePacking()
              }
            case AggregatorArchiveType.GZIP =>
              if (output.get() == null) {
                val file: Path = getTempFile
                output.set((file, new GZIPOutputStream(Files.newOutputStream(file)) { `def`.setLevel(9) }))
                LOGGER.info("Opening output to %s".format(output.get()._1.toAbsolutePath))
              }

              val fileWriter = new BufferedOutputStream(output.get()._2)
              val data = getData(l)
              if (data.length > 0) {
                LOGGER.info("Packing " + data.length + " data into: " + output.get()._1.toAbsolutePath)
                data.foreach { (s: Array[Byte]) =>
                  {
                    onRemove(s)
                    fileWriter.write(s ++ gzipFileSeparator.getBytes("UTF-8"))
                  }
                }
                fileWriter.flush()

                if (bytesInCurrentFile.get() >= packingSize) {
                  fileWriter.close()
                  val finalFile = getOutputFile
                  val tmpFile = output.get()._1
                  LOGGER.info("Closing the output to %s, moving to final location %s".format(output.get()._1.toAbsolutePath,
                                                                                             finalFile.toAbsolutePath))
                  output.set(null)
                  bytesInCurrentFile.set(0)

                  Files.move(tmpFile, finalFile, StandardCopyOption.REPLACE_EXISTING)
                }

                schedulePacking()
              }
          }
        }
      } catch {
        case e: Exception => {
          LOGGER.error("Error while packing aggregated items", e)
        }
      } finally {
        packingLock.release()
        LOGGER.debug("File packing end")
      }
    }
  }

  override def add(item: Array[Byte]): Unit = {
    super.add(item)
    waitingBytes.addAndGet(item.length)

    if (waitingBytes.get() >= Math.min(flushSize, packingSize)) {
      LOGGER.debug("Size %d reached, flushing".format(packingSize))
      flushItems()
    }
  }

  override protected def onRemove(item: Array[Byte]): Unit = {
    waitingBytes.addAndGet(0 - item.length)
    bytesInCurrentFile.addAndGet(item.length)
  }
}
