/*
 * Spreads written strings over a series of files in one directory. A new file starts when the
 * current one holds chunkSize strings, or when a background task finds a whole commit period with
 * no write and something was written since the last rollover. Each file goes through its own
 * FileWriterImpl, and the old one is closed before the next is opened. write and commit share the
 * current writer and the message count under one lock. The scheduled task reads lastWrite and
 * written without taking that lock.
 */
package com.avast.utils.gpb.temp;

import com.avast.utils.gpb.serialization.GPBChunkedFileWriter;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChunkedFileWriter implements FileWriter {

    private static final Logger LOGGER = LoggerFactory.getLogger(GPBChunkedFileWriter.class);
    private final ReentrantLock lock = new ReentrantLock();
    private File outDir;
    private String filePrefix;
    /**
     * Counts the strings written to the current file; every newWriter call resets it to zero, and
     * write compares it with chunkSize first.
     */
    private AtomicInteger msgNum = new AtomicInteger(0);
    private int chunkSize;
    private FileWriterImpl writer;
    private final String fileSuffix;
    private final long commitPeriod;
    /**
     * Millisecond time of the latest write call, set before the lock is taken; the scheduled task
     * measures idle time from it.
     */
    private volatile long lastWrite;
    /**
     * True once a string has gone to the current file since the last commit, so an idle writer
     * does not keep rolling over every period.
     */
    private volatile boolean written = false;
    private final ScheduledExecutorService ses;

    public ChunkedFileWriter(File outputDir, String filePrefix, String fileSuffix, int chunkSize, final long commitPeriod) throws IOException {
        Preconditions.checkArgument(chunkSize > 0, "Chunk size must be > 0");
        Preconditions.checkNotNull(outputDir, "outputDir must not be null");
        Preconditions.checkArgument(chunkSize > 0, "chunkSize must be > 0");

        // periodically rolls over to a new file once no write happened for a whole commit period
        ses = Executors.newSingleThreadScheduledExecutor();
        // The first check runs one commit period after construction and then once every period;
        // commitPeriod must be positive or scheduleAtFixedRate throws IllegalArgumentException.
        ses.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if ((System.currentTimeMillis() - lastWrite >= commitPeriod) && written) {
                    LOGGER.debug("Commit period reached/exceeded, writing file");
                    try {
                        commit();
                    } catch (IOException ex) {
                        LOGGER.error("Error writing data!", ex);
                    }
                }
            }
        }, commitPeriod, commitPeriod, TimeUnit.MILLISECONDS);
        lastWrite = System.currentTimeMillis();
        this.commitPeriod = commitPeriod;


        this.outDir = outputDir;
        this.filePrefix = filePrefix;
        this.fileSuffix = fileSuffix;

        this.chunkSize = chunkSize;
        LOGGER.debug("Creating outDir " + outputDir.getAbsolutePath() + " if necessary");
        if (!outDir.exists()) {
            outDir.mkdirs();
        }

        // mkdirs can fail without throwing, so existence is checked again; the executor is shut
        // down first so a failed constructor leaves no running thread.
        if (!outDir.exists()) {
            ses.shutdown();
            throw new IOException("Unable to create output directory " + outDir.getAbsolutePath());
        }
        newWriter();

    }

    @Override
    public void close() throws IOException {
        // Stops the commit task and closes the current file writer.
        ses.shutdown();
        if (writer != null) {
            writer.close();
        }
    }

    public void commit() throws IOException {
        lock.lock();
        try {
            newWriter();
            written = false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Callers must hold the lock, except the constructor. Names are prefix_millis+suffix, e.g.
     * "log_1700000000000.txt"; a name already taken moves on to the next millisecond.
     */
    private void newWriter() throws IOException {
        if (writer != null) {
            writer.close();
        }
        msgNum.set(0);
        long time = System.currentTimeMillis();
        File file;
        while ((file = new File(outDir.getAbsoluteFile() + File.separator + filePrefix + "_" + time + fileSuffix)).exists()) {
            time++;
        }
        writer = new FileWriterImpl(file, false);
    }

    @Override
    public void write(String s) throws IOException {
        Preconditions.checkNotNull(s);
        lastWrite = System.currentTimeMillis();
        lock.lock();
        written = true;
        try {
            // Rollover happens on the write after the limit: with chunkSize 3, writes one to three
            // go to the first file, the fourth opens a new one and leaves msgNum at 1.
            if (msgNum.get() >= chunkSize) {
                newWriter();
            }
            writer.write(s);
            msgNum.incrementAndGet();
        } finally {
            lock.unlock();
        }
    }
}
