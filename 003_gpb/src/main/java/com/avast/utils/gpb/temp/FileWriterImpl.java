/*
 * Writes strings to a single file through a buffered character stream and opens the file only on
 * the first write. A lock serialises write and close. After a close that follows at least one
 * write, further writes fail with IOException.
 */
package com.avast.utils.gpb.temp;

import com.google.common.base.Preconditions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileWriterImpl implements FileWriter {
    private static final Logger LOGGER = LoggerFactory.getLogger(FileWriterImpl.class);


    private final File outFile;
    private final boolean append;
    private FileOutputStream fos;
    private final ReentrantLock lock = new ReentrantLock();
    private BufferedWriter bw;
    private boolean closed = false;
    /**
     * Set by createFile; until then, close does nothing and no file exists on disk.
     */
    private boolean fileCreated = false;

    public FileWriterImpl(File outputFile, boolean append) throws IOException {
        Preconditions.checkNotNull(outputFile);
        LOGGER.debug("Creating new GPBFileWriter with output file " + outputFile.getAbsolutePath() + ", appending: " + append);
        this.outFile = outputFile.getAbsoluteFile();
        this.append = append;
    }

    // the file is created lazily on the first write
    private void createFile() throws IOException {

        if (!outFile.getParentFile().exists()) {
            LOGGER.debug("Out dir " + outFile.getParentFile().getAbsolutePath() + " does not exist, creating");
            outFile.getParentFile().mkdirs();
        }

        if (!outFile.getParentFile().exists()) {
            throw new IOException("Unable to create output directory " + outFile.getParentFile().getAbsolutePath());
        }

        // A newly created file is opened without append because it is empty; an existing file is
        // opened with the append flag, so false truncates it.
        if (!outFile.exists()) {
            LOGGER.debug("Out file " + outFile.getAbsolutePath() + " does not exist, creating");
            if (!outFile.createNewFile()) {
                throw new IOException("Unable to create file " + outFile);
            } else {
                LOGGER.debug("Creating FileOutputStream");
                fos = new FileOutputStream(outFile);
            }
        } else {
            LOGGER.debug("Creating FileOutputStream");
            fos = new FileOutputStream(outFile, append);
        }

        LOGGER.debug("Creating buffered writer");
        // OutputStreamWriter without a charset uses the platform default encoding, and output is
        // buffered, so data may reach the file only on flush or close.
        bw = new BufferedWriter(new OutputStreamWriter(fos));
        fileCreated = true;
    }


    @Override
    public void write(String s) throws IOException {
        Preconditions.checkNotNull(s);
        lock.lock();
        try {
            if (!fileCreated) {
                createFile();
            }
            // closed can only be true once the file exists, so a closed writer skips createFile
            // and fails here instead of being reopened.
            if (closed) {
                throw new IOException("Can not write to closed writer!");
            }
            LOGGER.debug("Writing string, length " + s.length());
            bw.write(s);

        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() throws IOException {
        if (fileCreated && !closed) {
            LOGGER.debug("Closing writer");
            lock.lock();
            try {
                // closed is set and the stream is closed in finally, so a failing flush still
                // releases the file and marks the writer closed.
                try {
                    bw.flush();
                } finally {
                    closed = true;
                    bw.close();
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
