/*
 * Defines writers that take protobuf messages one at a time and must be closed after use.
 */
package com.avast.utils.gpb;

import com.google.protobuf.MessageLite;

import java.io.Closeable;
import java.io.IOException;

public interface GPBFileWriter extends Closeable {
	
	void close() throws IOException;

	public abstract void write(MessageLite msg) throws IOException;
}
