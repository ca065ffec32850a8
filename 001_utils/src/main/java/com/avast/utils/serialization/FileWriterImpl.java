/*
 * Writes strings through a buffered writer to one file that is opened only on the first write, so
 * a writer closed without any write never creates its file. A lock serializes writes and the
 * close, and once closed, writes throw an IOException.
 */
package com.avast.utils.serialization;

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
	 * Becomes true once the stream is open; close does nothing while it is false.
	 */
	private boolean fileCreated = false;

	public FileWriterImpl(final File outputFile, final boolean append) throws IOException {
		Preconditions.checkNotNull(outputFile);

		LOGGER.debug("Creating new GPBFileWriter with output file " + outputFile.getAbsolutePath() + ", appending: " + append);

		this.outFile = outputFile.getAbsoluteFile();
		this.append = append;
	}

	private void createFile() throws IOException {
		if (!outFile.getParentFile().exists()) {
			LOGGER.debug("Out dir " + outFile.getParentFile().getAbsolutePath() + " does not exist, creating");
			outFile.getParentFile().mkdirs();
		}
		if (!outFile.getParentFile().exists()) {
			throw new IOException("Unable to create output directory " + outFile.getParentFile().getAbsolutePath());
		}

		// create the file if needed and open a stream to it
		if (!outFile.exists()) {
			LOGGER.debug("Out file " + outFile.getAbsolutePath() + " does not exist, creating");
			if (!outFile.createNewFile()) {
				throw new IOException("Unable to create file " + outFile);
			}
			LOGGER.debug("Creating FileOutputStream");
			fos = new FileOutputStream(outFile);
		} else {
			LOGGER.debug("Creating FileOutputStream");
			fos = new FileOutputStream(outFile, append);
		}

		LOGGER.debug("Creating buffered writer");
		// Characters are encoded with the platform default charset.
		bw = new BufferedWriter(new OutputStreamWriter(fos));
		fileCreated = true;
	}

	@Override
	public void write(final String s) throws IOException {
		Preconditions.checkNotNull(s);

		lock.lock();
		try {
			if (!fileCreated) {
				createFile();
			}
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
				// The closed flag is set and the writer closed even if the flush throws, so a
				// failed flush still releases the file and blocks later writes.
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
