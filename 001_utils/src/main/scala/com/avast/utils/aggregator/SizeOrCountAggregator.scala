package com.avast.utils.aggregator

import java.io.File

import com.avast.jmx.JMXProperty

class SizeOrCountAggregator(name: String,
                            packingPeriod: Int,
                            @JMXProperty packingSize: Int,
                            @JMXProperty override val countLimit: Int,
                            zipFileNameResolver: () => File,
                            insideFileNameResolver: (Int) => String,
                            archiveType: Int,
                            gzipFileSeparator: String)
    extends SizeAggregator(name,
                           packingPeriod,
                           packingSize,
                           zipFileNameResolver,
                           insideFileNameResolver,
                           archiveType,
                           gzipFileSeparator) {

  def this(name: String,
           packingPeriod: Int,
           packingSize: Int,
           countLimit: Int,
           zipFileNameResolver: () => File,
           insideFileNameResolver: (Int) => String,
           archiveType: Int) {
    this(name, packingPeriod, packingSize, countLimit, zipFileNameResolver, insideFileNameResolver, archiveType, "\u0000\u0000")
  }

  def this(name: String,
           packingPeriod: Int,
           packingSize: Int,
           countLimit: Int,
           zipFileNameResolver: () => File,
           insideFileNameResolver: (Int) => String,
           gzipFileSeparator: String) {
    this(name,
         packingPeriod,
         packingSize,
         countLimit,
         zipFileNameResolver,
         insideFileNameResolver,
         AggregatorArchiveType.GZIP,
         gzipFileSeparator)
  }

  def this(name: String,
           packingPeriod: Int,
           packingSize: Int,
           countLimit: Int,
           zipFileNameResolver: () => File,
           insideFileNameResolver: (Int) => String) {
    this(name,
         packingPeriod,
         packingSize,
         countLimit,
         zipFileNameResolver,
         insideFileNameResolver,
         AggregatorArchiveType.GZIP,
         "\u0000\u0000")
  }

  protected override lazy val jmxName =
    "%s:type=%s".format(this.getClass.getPackage.getName, "SizeOrCountAggregator[%s]".format(name))
}
