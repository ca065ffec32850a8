/*
 * Reads an input stream to its end into a byte array, or copies it to an output stream, bufferSize
 * bytes at a time.
 */
package com.avast.utils.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static byte[] readStream(final InputStream in, final int bufferSize) throws IOException {

        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final byte[] d = new byte[bufferSize];
        int read;
        while ((read = in.read(d)) > -1) {
            bos.write(d, 0, read);
        }
        return bos.toByteArray();
    }

    /**
     * The input is closed only after a complete read; if reading throws, the stream stays open.
     */
    public static byte[] readStream(final InputStream in, final int bufferSize, final boolean close) throws IOException {
        final byte[] data = readStream(in, bufferSize);
        if (close) {
            in.close();
        }
        return data;
    }

    /**
     * Both streams are left open and out is not flushed.
     */
    public static void writeStreamToStream(final InputStream in, final int bufferSize, final OutputStream out) throws IOException {
        final byte[] d = new byte[bufferSize];
        int read;
        while ((read = in.read(d)) > -1) {
            out.write(d, 0, read);
        }
    }
}
