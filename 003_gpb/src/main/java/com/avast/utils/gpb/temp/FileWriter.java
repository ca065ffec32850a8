/*
 * A minimal sink that accepts strings and must be closed afterwards.
 */
package com.avast.utils.gpb.temp;

import java.io.Closeable;
import java.io.IOException;

public interface FileWriter extends Closeable {
    @Override
    void close() throws IOException;

    void write(String s) throws IOException;
}
