package com.avast.utils.serialization;

import java.io.Closeable;
import java.io.IOException;

/**
 * A string sink that must be closed once writing ends.
 */
public interface FileWriter extends Closeable {
	/**
	 * write a string to file (writer)
	 * @throws IOException 
	 */
	public void write(String s) throws IOException;
	
	/**
	 * must be called when no more writing will be done, closes the writer
	 */
	public void close() throws IOException;
}
