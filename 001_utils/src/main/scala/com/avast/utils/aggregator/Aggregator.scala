/*
 * Turns each buffered item into bytes with convert, by default its toString in UTF-8, and writes
 * them to a temp archive. A zip gets one numbered entry per item, and a gzip gets all items joined
 * by the separator in one stream. After writing, each pack calls onRemove, restarts the timer and
 * moves the temp file to the resolved output path.
 */
package com.avast.utils.aggregator

import java.io.{BufferedOutputStream, File, OutputStream}
import java.net.URI
import java.nio.file.{Files, FileSystems}
import java.util
import java.util.zip.GZIPOutputStream

import com.avast.jmx.JMXProperty

import scala.collection.JavaConversions.{asScalaBuffer, bufferAsJavaList}

class Aggregator[T](name: String, @JMXProperty packingPeriod: Int, @JMXProperty countLimit: Int, fileNameResolver: () => File,
                    archiveType: Int, gzipFileSeparator: String, convert: (T) => Array[Byte] = { i: T => i.toString.getBytes("utf-8") })
  extends AbstractAggregator[T](name, packingPeriod, countLimit, fileNameResolver, archiveType, gzipFileSeparator) {

  override protected lazy val jmxName: String = this.getClass.getPackage.getName + ":type=DataAggregator[%s]".format(name)

  protected override def packZip(items: util.List[T]) {
    val data = getData(items)
    if (data.size() > 0) {
      val tempFile = getTempFile

      // The temp path becomes a jar: URI so the zip file-system provider opens it, and create=true
      // makes it build a new archive.
      val uri = URI.create("jar:file:" + tempFile.toUri.getPath.replaceAll(" ", "%2520"))
      LOGGER.debug("Packing " + data.length + " data into temp file: " + uri.getSchemeSpecificPart)

      val env = new util.HashMap[String, String]()
      env.put("create", "true")
      val jarFs = FileSystems.newFileSystem(uri, env)

      var entryIndex = 0
      // Entries are named /0, /1 and so on in list order, and writeTo closes each entry stream.
      data foreach {
        p =>
          onRemove(p.asInstanceOf[T])
          writeTo(p, Files.newOutputStream(jarFs.getPath("/" + entryIndex)))
          entryIndex += 1
      }
      jarFs.close()

      // Restarting the timer here puts the next timed pack a full period after this one.
      schedulePacking()
      val finalFile = getOutputFile
      Files.move(tempFile, finalFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING)

      LOGGER.info("Packed " + data.length + " data into: " + finalFile.toAbsolutePath)
    }
  }

  protected override def packGZip(items: util.List[T]) {
    val data = getData(items)

    if (data.size() > 0) {
      val tempFile = getTempFile
      // The separator follows every record, the last one included: items "a" and "b" with
      // separator "|" give a|b|.
      writeTo(data, new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tempFile))), gzipFileSeparator.getBytes("utf-8"))

      LOGGER.debug("Packing " + data.length + " strings into temp file: " + tempFile.toAbsolutePath)
      data foreach {
        d => onRemove(d.asInstanceOf[T])
      }

      schedulePacking()
      val finalFile = getOutputFile
      Files.move(tempFile, finalFile, java.nio.file.StandardCopyOption.REPLACE_EXISTING)

      LOGGER.info("Packed " + data.length + " data into: " + finalFile.toAbsolutePath)
    }
  }

  protected def writeTo(data: Array[Byte], os: OutputStream) {
    os.write(data)
    os.flush()
    os.close()
  }

  protected def writeTo(data: util.List[Array[Byte]], os: OutputStream, separator: Array[Byte] = Array()) {
    data foreach {
      d =>
        os.write(d)

        if (separator != null && separator.length > 0)
          os.write(separator)
    }

    os.flush()
    os.close()
  }

  /**
   * Converts all items, then empties the list under its monitor, so the drained buffer is empty
   * when switchBuffer makes it active again. Example: 3 items give 3 byte arrays and an empty
   * list.
   */
  protected def getData(items: util.List[T]): util.List[Array[Byte]] = items.synchronized {
    val r = items map convert
    items.clear()
    r
  }
}
