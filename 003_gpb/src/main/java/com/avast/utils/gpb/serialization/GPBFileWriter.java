/*
 * Contract for writers that store protobuf messages and must be closed when done.
 */
package com.avast.utils.gpb.serialization;

import com.google.protobuf.MessageLite;

import java.io.Closeable;
import java.io.IOException;

public interface GPBFileWriter extends Closeable {

    public void close() throws IOException;

    public void write(MessageLite msg) throws IOException;

}
