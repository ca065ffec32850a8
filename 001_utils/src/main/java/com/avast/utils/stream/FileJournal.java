package com.avast.utils.stream;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes whole streams as separate files whose names stay unique within outputRoot.
 */
public class FileJournal {
    private static Logger LOGGER = LoggerFactory.getLogger(FileJournal.class);

    public static final Function<FileJournal, String> TIMESTAMP_ID_PROVIDER = new Function<FileJournal, String>() {
        @Override
        public String apply(@Nullable final FileJournal input) {
            // Millisecond names repeat within the same millisecond; createFile waits and asks
            // again until the name is free.
            return "" + System.currentTimeMillis();
        }
    };

    private final File outputRootDir;
    private final Function<FileJournal, String> fileIdFn;
    private final String prefix;
    private final String postfix;
    private long maxWaitForIdMs = 5000L;

    /**
     * @param outputRoot Root directory which is used to create journal files.
     * @param prefix prefix string used in file names
     * @param postfix postfix string used in file names
     * @param fileIdFn for creating the id in a single file name
     */
    public FileJournal(final String outputRoot, final String prefix, final String postfix, final Function<FileJournal, String> fileIdFn) {
        this(new File(outputRoot), prefix, postfix, fileIdFn);
    }

    public FileJournal(final File outputRoot, final String prefix, final String postfix, final Function<FileJournal, String> fileIdFn) {
        Preconditions.checkNotNull(outputRoot);
        Preconditions.checkNotNull(fileIdFn);
        this.outputRootDir = outputRoot;
        // A failing mkdirs is not reported here; it shows up later when a file cannot be opened.
        if (!outputRootDir.exists()) {
            outputRootDir.mkdirs();
        }

        this.fileIdFn = fileIdFn;
        // Null prefix and postfix become empty strings, so the file name is just the id.
        this.prefix = (prefix == null) ? "" : prefix;
        this.postfix = (postfix == null) ? "" : postfix;
    }

    public File getOutputRoot() {
        return outputRootDir;
    }

    /**
     * Writes the stream as a file into the output directory. The file is created in the {@link #getOutputRoot()} directory and named
     * {@link #prefix} + {@link #fileIdFn} + {@link #postfix}.
     *
     * @param dataStream Data to write into the file.
     * @throws Exception
     */
    public void write(final InputStream dataStream) throws Exception {
        final File file = createFile();

        // Data goes to a '~' temporary file first, so a reader of the directory never sees the
        // final name on a half-written file.
        final File tmpFile = new File(outputRootDir, '~' + file.getName());
        final FileOutputStream outputStream = new FileOutputStream(tmpFile);
        try {
            ByteStreams.copy(dataStream, outputStream);
            outputStream.close();
            // On some platforms renameTo fails if the target exists, for example one created by
            // another writer after createFile checked it.
            if (!tmpFile.renameTo(file)) {
                throw new IOException("Cannot rename the temporary file to " + file.getAbsolutePath());
            }
        } finally {
            // closing again in case an exception was thrown
            outputStream.close();
        }
    }

    /**
     * Creates a file in the output dir with a generated name. It ensures that a file of the name does not exist.
     */
    File createFile() {
        final long beginTs = System.currentTimeMillis();
        while (true) {
            // The id function is asked again each loop, so a fixed id can only end in the timeout.
            final String fileName = prefix + fileIdFn.apply(this) + postfix;
            final File file = new File(outputRootDir, fileName);
            if (!file.exists()) {
                return file;
            }

            // With the default 5000 ms and the timestamp ids, a clash normally clears after about
            // 1 ms.
            long deltaMs = System.currentTimeMillis() - beginTs;
            if (deltaMs > maxWaitForIdMs) {
                throw new RuntimeException("Timeout for crating a unique file expired");
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                LOGGER.error("Interrupted pause", e);
                Thread.currentThread().interrupt();
                throw new RuntimeException("Interrupted while waiting for a unique file", e);
            }
        }
    }

    public long getMaxWaitForIdMs() {
        return maxWaitForIdMs;
    }

    public void setMaxWaitForIdMs(final long maxWaitForIdMs) {
        // Takes effect on the next createFile call; a negative value throws on the first clash.
        this.maxWaitForIdMs = maxWaitForIdMs;
    }
}
