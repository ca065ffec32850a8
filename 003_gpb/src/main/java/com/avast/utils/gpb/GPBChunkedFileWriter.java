/*
 * Writes each message as one hex line through a ChunkedFileWriter, which is given the output
 * directory, the file name prefix and suffix, the chunk size and the commit period. Close and
 * commit pass straight through to it.
 */
package com.avast.utils.gpb;

import com.avast.utils.serialization.ChunkedFileWriter;
import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes gpb messages into chunked files, one hex encoded binary message per line.
 */
public class GPBChunkedFileWriter implements GPBFileWriter {

	private static final Logger LOGGER = LoggerFactory.getLogger(GPBChunkedFileWriter.class);
	private final ChunkedFileWriter cfw;

	public GPBChunkedFileWriter(File outputDir, String filePrefix, String fileSuffix, int chunkSize, long commitPeriod) throws IOException {
		// A non-positive chunk size or a null directory fails with an exception before any file
		// work starts.
		Preconditions.checkArgument(chunkSize > 0, "Chunk size must be > 0");
		Preconditions.checkNotNull(outputDir,"outputDir must not be null");
		Preconditions.checkArgument(chunkSize>0,"chunkSize must be > 0");
		cfw = new ChunkedFileWriter(outputDir, filePrefix, fileSuffix, chunkSize, commitPeriod);
	}

	@Override
	public void close() throws IOException {
		cfw.close();		
	}

	public void commit() throws IOException {
		cfw.commit();
	}

	@Override
	public void write(MessageLite msg) throws IOException {
		Preconditions.checkNotNull(msg);
		// Hex text holds no newline, so each line is exactly one message, the form GPBFileReader
		// reads back.
		cfw.write(Hex.encodeHexString(msg.toByteArray())+"\n");
	}
}
