/*
 * Writes messages to a single file, one line per message: the serialized bytes are hex-encoded and
 * ended by a newline, the format GPBFileReader reads back. The append flag is passed to
 * FileWriterImpl.
 */
package com.avast.utils.gpb.serialization;

import com.avast.utils.gpb.temp.FileWriter;
import com.avast.utils.gpb.temp.FileWriterImpl;
import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPBFileWriterImpl implements GPBFileWriter {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GPBFileWriterImpl.class);

    private final FileWriter fw;

    public GPBFileWriterImpl(File outputFile, boolean append) throws IOException {
        Preconditions.checkNotNull(outputFile);
        // The append flag decides whether an existing file is added to or started over.
        fw = new FileWriterImpl(outputFile, append);

        LOGGER.debug("Creating new GPBFileWriter with output file " + outputFile.getAbsolutePath() + ", appending: "
                + append);
    }

    public void write(MessageLite msg) throws IOException {
        Preconditions.checkNotNull(msg);

        byte[] bytes = msg.toByteArray();
        String hex = Hex.encodeHexString(bytes);

        // The debug log holds the full hex of every message, which can be long for large messages.
        LOGGER.debug("Writing message, length " + bytes.length + " : " + hex);
        fw.write(hex + "\n");
    }

    public void close() throws IOException {
        fw.close();
    }

}
