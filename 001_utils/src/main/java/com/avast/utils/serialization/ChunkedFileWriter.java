/*
 * Writes strings to a series of files in one directory. A new file starts after every chunkSize
 * writes, or when a background timer finds unrolled data whose newest write is at least
 * commitPeriod milliseconds old. Each file is a FileWriterImpl named prefix_millis plus suffix.
 * write and commit share a lock, so a roll never overlaps a write, and close stops the timer
 * before closing the current file.
 */
package com.avast.utils.serialization;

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
	private static final Logger LOGGER = LoggerFactory.getLogger(ChunkedFileWriter.class);

	private File outDir;
	private String filePrefix;
	private final ReentrantLock lock = new ReentrantLock();
	private AtomicInteger msgNum = new AtomicInteger(0);
	private int chunkSize;
	private FileWriterImpl writer;
	private final String fileSuffix;
	private final long commitPeriod;
	private volatile long lastWrite;
	private volatile boolean written = false;
	private final ScheduledExecutorService ses;

	public ChunkedFileWriter(final File outputDir, final String filePrefix, final String fileSuffix, final int chunkSize, final long commitPeriod)
			throws IOException {
		Preconditions.checkArgument(chunkSize > 0, "Chunk size must be > 0");
		Preconditions.checkNotNull(outputDir, "outputDir must not be null");
		Preconditions.checkArgument(chunkSize > 0, "chunkSize must be > 0");

		ses = Executors.newSingleThreadScheduledExecutor();
		// The timer thread runs every commitPeriod ms and rolls only if something was written
		// since the last roll and the newest write is old enough; for example, with a period of
		// 1000, a last write at 5000 and a check at 6000, 6000 - 5000 = 1000 >= 1000, so it rolls.
		ses.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - lastWrite >= commitPeriod && written) {
					LOGGER.debug("Commit period reached/exceeded, writing file");
					try {
						commit();
					} catch (final IOException ex) {
						LOGGER.error("Error writing data!", ex);
					}
				}
			}
		}, commitPeriod, commitPeriod, TimeUnit.MILLISECONDS);
		this.lastWrite = System.currentTimeMillis();

		this.commitPeriod = commitPeriod;
		this.outDir = outputDir;
		this.filePrefix = filePrefix;
		this.fileSuffix = fileSuffix;
		this.chunkSize = chunkSize;

		LOGGER.debug("Creating outDir " + outputDir.getAbsolutePath() + " if necessary");
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		// Existence is checked again because mkdirs can fail; the timer is shut down before
		// throwing so its thread does not outlive the failed constructor.
		if (!outDir.exists()) {
			ses.shutdown();
			throw new IOException("Unable to create output directory " + outDir.getAbsolutePath());
		}

		newWriter();
	}

	@Override
	public void close() throws IOException {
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

	private void newWriter() throws IOException {
		if (writer != null) {
			writer.close();
		}

		// Resets the count for the new file; callers reach this under the lock or from the
		// constructor.
		msgNum.set(0);
		// Names use the current millisecond, moved on past any name already taken, so a second roll
		// in the same millisecond does not overwrite the first file.
		long time = System.currentTimeMillis();
		File file;
		while ((file = new File(outDir.getAbsoluteFile() + File.separator + filePrefix + "_" + time + fileSuffix)).exists()) {
			time++;
		}
		writer = new FileWriterImpl(file, false);
	}

	@Override
	public void write(final String s) throws IOException {
		Preconditions.checkNotNull(s);

		lastWrite = System.currentTimeMillis();
		lock.lock();
		written = true;
		try {
			// The roll happens before writing, so with chunkSize 3 the fourth string is the first
			// one in a new file.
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
