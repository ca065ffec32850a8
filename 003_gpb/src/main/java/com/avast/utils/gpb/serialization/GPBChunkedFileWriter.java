/*
 * Stores protobuf messages as text, one message per line: each message is serialized, hex-encoded
 * and followed by a newline, and the line is handed to a ChunkedFileWriter. That writer is built
 * from the output directory, file prefix and suffix, chunk size and commit period, and commit and
 * close pass straight through to it.
 */
package com.avast.utils.gpb.serialization;

import com.avast.utils.gpb.temp.ChunkedFileWriter;
import com.google.common.base.Preconditions;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.io.IOException;

import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * GPB writer writing to several files, splitting every new chunkSize to new file.
 */
public class GPBChunkedFileWriter implements GPBFileWriter {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GPBChunkedFileWriter.class);

    private final ChunkedFileWriter cfw;

    public GPBChunkedFileWriter(File outputDir, String filePrefix, String fileSuffix, int chunkSize, long commitPeriod)
            throws IOException {

        // The chunk size must be positive and the directory non-null before the underlying writer
        // is created.
        Preconditions.checkArgument(chunkSize > 0, "Chunk size must be > 0");

        //TODO checks
        Preconditions.checkNotNull(outputDir, "outputDir must not be null");
        Preconditions.checkArgument(chunkSize > 0, "chunkSize must be > 0");

        cfw = new ChunkedFileWriter(outputDir, filePrefix, fileSuffix, chunkSize, commitPeriod);

    }

    public void close() throws IOException {
        cfw.close();
    }

    public void commit() throws IOException {
        cfw.commit();
    }

    public void write(MessageLite msg) throws IOException {
        Preconditions.checkNotNull(msg);

        // Hex text holds no newline, so each message stays on one line and GPBFileReader.read can
        // decode it back.
        cfw.write(Hex.encodeHexString(msg.toByteArray()) + "\n");
    }

}
