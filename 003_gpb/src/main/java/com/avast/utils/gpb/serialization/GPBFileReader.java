/*
 * Reads files of hex-encoded messages, one per line, as written by the GPBFileWriter
 * implementations. Each read call returns the raw bytes of the next message, or null at end of
 * file, and leaves parsing them to the caller. The constructor opens the file at once, so close
 * must be called to release it.
 */
package com.avast.utils.gpb.serialization;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPBFileReader implements Closeable {

    /**
     * Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GPBFileWriterImpl.class);

    private final File inFile;
    private final ReentrantLock lock = new ReentrantLock();
    private final BufferedReader br;

    public GPBFileReader(File inputFile) throws IOException {

        Preconditions.checkNotNull(inputFile);

        LOGGER.debug("Creating new GPBFileReader with input file " + inputFile.getAbsolutePath());
        this.inFile = inputFile;

        // A missing file fails here with an IOException rather than later inside FileReader.
        if (!inFile.exists()) {
            throw new IOException("Input file does not exists!");
        }

        LOGGER.debug("Creating reader");
        br = new BufferedReader(new FileReader(inFile));

    }

    public byte[] read() throws IOException, DecoderException {
        LOGGER.debug("Reading");
        String hex;
        // The lock makes each readLine call whole, so threads sharing one reader each get a
        // separate complete line.
        lock.lock();
        try {
            hex = br.readLine();
        } finally {
            lock.unlock();
        }
        // At end of file readLine returns null, and so does this; an odd-length or non-hex line
        // throws DecoderException.
        return hex == null ? null : Hex.decodeHex(hex.toCharArray());
    }

    public void close() throws IOException {
        LOGGER.debug("Closing reader");
        br.close();
    }

}
