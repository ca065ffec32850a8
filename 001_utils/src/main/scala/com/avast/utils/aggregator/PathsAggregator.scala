/*
 * Packs queued paths into a zip archive. packZip takes and clears a copy of the shared list, then
 * moves each existing path into a zip file system opened on a temp file, renaming clashes. After
 * that it closes the archive, calls schedulePacking and replaces the output file with the temp
 * file. Missing paths are logged and skipped.
 */
package com.avast.utils.aggregator

import java.io.File
import java.net.URI
import java.nio.file._
import java.util

import com.avast.jmx.JMXProperty

import scala.collection.JavaConversions.asScalaBuffer

class PathsAggregator(
  name: String,

  @JMXProperty
  packingPeriod: Int,

  @JMXProperty
  countLimit: Int,

  fileNameResolver: () => File
) extends AbstractAggregator[Path](name, packingPeriod, countLimit, fileNameResolver, AggregatorArchiveType.ZIP) {

  override protected lazy val jmxName = getClass.getPackage.getName + ":type=PathsAggregator[%s]".format(name)

  override protected def packZip(items: util.List[Path]): Unit = {
    val paths = getPaths(items)
    if (paths.length > 0) {
      val tempFile = getTempFile

      // The doubled escape keeps spaces intact through both decodings of the nested jar:file URI.
      val uri = URI.create("jar:file:" + tempFile.toUri.getPath.replaceAll(" ", "%2520")) // escaping space in URI
      LOGGER.debug(s"Packing ${paths.length} files into temp file: ${uri.getSchemeSpecificPart}")

      val env = new java.util.HashMap[String, String]()
      env.put("create", "true")

      val jarFs = FileSystems.newFileSystem(uri, env)

      for (p <- paths) {
        onRemove(p)
        if (Files.exists(p)) {
          // A name already in the archive gets a number in front, so no file is lost.
          var target = jarFs.getPath(p.getFileName.toString)
          var i = 0
          // The counter goes up until the name is free, so a clash never overwrites an earlier
          // entry.
          while (Files.exists(target)) {
            i += 1
            target = jarFs.getPath(i + "_" + p.getFileName)
          }
          Files.move(p, target)
        } else {
          LOGGER.warn(f"File cannot be packed, because it doesn't exist ('${p.toString}')") //TODO better message and handling
        }
        // This does nothing after a successful move, and it also accepts paths that were already
        // missing.
        Files.deleteIfExists(p)
      }
      jarFs.close()

      schedulePacking()

      val finalFile = getOutputFile
      // REPLACE_EXISTING lets a pack overwrite an output file of the same name.
      Files.move(tempFile, finalFile, StandardCopyOption.REPLACE_EXISTING)

      LOGGER.info(s"Packed ${paths.length} files into: ${finalFile.toAbsolutePath}")
    }

  }

  override protected def packGZip(items: util.List[Path]) {} // TODO implement?

  protected def getPaths(items: util.List[Path]): util.List[Path] = {
    items.synchronized {
      val r = new util.ArrayList[Path](items)
      items.clear()
      r
    }
  }
}
