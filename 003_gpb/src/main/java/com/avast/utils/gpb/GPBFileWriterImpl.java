/*
 * Writes each message to a single file as its serialized bytes in hex followed by a newline, the
 * line format GPBFileReader decodes. Output goes through a FileWriterImpl opened with the given
 * append flag, and close passes straight through to it.
 */
package com.avast.utils.gpb;

import com.avast.utils.serialization.FileWriter;
import com.avast.utils.serialization.FileWriterImpl;
import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPBFileWriterImpl implements GPBFileWriter {

	private static final Logger LOGGER = LoggerFactory.getLogger(GPBFileWriterImpl.class);

	private final FileWriter fw;

	public GPBFileWriterImpl(File outputFile, boolean append) throws IOException {			
		Preconditions.checkNotNull(outputFile);

		fw = new FileWriterImpl(outputFile, append);
		LOGGER.debug("Creating new GPBFileWriter with output file "+outputFile.getAbsolutePath() + ", appending: " + append);

	}
	
	/* (non-Javadoc)
	 * @see com.avast.utils.gpb.GPBFileWriter#write(com.google.protobuf.MessageLite)
	 */
	@Override
	public void write(MessageLite msg) throws IOException {
		Preconditions.checkNotNull(msg);
		byte[] bytes = msg.toByteArray();
		String hex = Hex.encodeHexString(bytes);
		// Every write logs the whole hex payload at debug level, so with debug enabled the log
		// grows with the size of each message.
		LOGGER.debug("Writing message, length "+bytes.length+" : "+hex);
		fw.write(hex+"\n");
	}

	/* (non-Javadoc)
	 * @see com.avast.utils.gpb.GPBFileWriter#close()
	 */
	@Override
	public void close() throws IOException {
		fw.close();
	}

}
