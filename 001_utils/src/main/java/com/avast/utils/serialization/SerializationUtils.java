package com.avast.utils.serialization;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.xml.bind.DatatypeConverter;

@SuppressWarnings("javadoc")
public class SerializationUtils {

	/**
	 * Shared scratch buffers make each instance unsafe for use by several threads at once; use one
	 * instance per thread.
	 */
	private final ByteBuffer buf4 = ByteBuffer.allocate(4);
	private final ByteBuffer buf8 = ByteBuffer.allocate(8);

	public final static String UTF8 = "UTF-8";

	/**
	 * converts a byte array to int
	 * 
	 * @param input
	 * @return
	 */
	public int bytesToInt(byte[] input) {
		Preconditions.checkArgument(input.length == 4, "Input length must be 4, is " + input.length);
		// ByteBuffer defaults to big-endian, so {0,0,1,0} gives 256.
		ByteBuffer bf = buf4;
		// clear() resets position and limit so the buffer can be reused; flip() then makes the
		// written bytes readable.
		bf.clear();
		bf.put(input);
		bf.flip();
		return bf.getInt();
	}

	/**
	 * converts an int to bytes
	 * 
	 * @param input
	 * @return
	 */
	public byte[] intToBytes(final int input) {
		ByteBuffer buf = buf4;
		buf.clear();
		buf.putInt(input);
		buf.flip();
		// A fresh array is returned each call, so callers never share the scratch buffer.
		byte[] ret = new byte[4];
		buf.get(ret);
		return ret;
	}

	/**
	 * converts a long to bytes
	 * 
	 * @param input
	 * @return
	 */
	public byte[] longToBytes(long input) {
		ByteBuffer buf = buf8;
		buf.clear();
		buf.putLong(input);
		buf.flip();
		byte[] ret = new byte[8];
		buf.get(ret);
		return ret;
	}

	/**
	 * converts a float to bytes
	 * 
	 * @param input
	 * @return
	 */
	public byte[] floatToBytes(final float input) {
		ByteBuffer buf = buf4;
		buf.clear();
		buf.putFloat(input);
		buf.flip();
		byte[] ret = new byte[4];
		buf.get(ret);
		return ret;
	}

	/**
	 * converts a double to bytes
	 * 
	 * @param input
	 * @return
	 */
	public byte[] doubleToBytes(double input) {
		ByteBuffer buf = buf8;
		buf.clear();
		buf.putDouble(input);
		buf.flip();
		byte[] ret = new byte[8];
		buf.get(ret);
		return ret;
	}

	/**
	 * converts a boolean to bytes
	 * 
	 * @param input
	 * @return
	 */
	public byte[] booleanToBytes(final boolean input) {
		if (input) {
			// True encodes as 1 and false as 0, one byte each.
			return new byte[] { 1 };
		} else {
			return new byte[] { 0 };
		}
	}

	public long bytesToLong(final byte[] input) {
		Preconditions.checkArgument(input.length == 8, "Input length must be 8, is " + input.length);
		ByteBuffer bf = buf8;
		bf.clear();
		bf.put(input);
		bf.flip();
		return bf.getLong();
	}

	public float bytesToFloat(final byte[] input) {
		Preconditions.checkArgument(input.length == 4, "Input length must be 4, is " + input.length);
		ByteBuffer bf = buf4;
		bf.clear();
		bf.put(input);
		bf.flip();
		return bf.getFloat();
	}

	public double bytesToDouble(final byte[] input) {
		Preconditions.checkArgument(input.length == 8, "Input length must be 8, is " + input.length);
		ByteBuffer bf = buf8;
		bf.clear();
		bf.put(input);
		bf.flip();
		return bf.getDouble();
	}

	public boolean bytesToBoolean(final byte[] input) {
		Preconditions.checkArgument(input.length == 1, "Input length must be 1, is " + input.length);
		// Only the byte 1 reads as true; 0 and every other value read as false.
		return input[0] == 1;
	}

	/**
	 * Convert string of hexadecimal characters (such as "66c8b852fdac88f4e1759c4a2805f482") to bytes.
	 * 
	 * @param s string representation of the value
	 * @return bytes
	 */
	public static byte[] fromHexString(final String s) {
		// Accepts upper or lower case digits; an odd length or non-hex character throws
		// IllegalArgumentException.
		return DatatypeConverter.parseHexBinary(s);
	}
}
