/*
 * Converts Java primitives to and from fixed-length big-endian byte arrays, and hex text to bytes.
 * Conversions reuse one 4-byte and one 8-byte ByteBuffer per instance, so calls on the same
 * instance must not overlap between threads.
 */
package com.avast.utils.gpb.temp;

import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.xml.bind.DatatypeConverter;

public class SerializationUtils {
    private final ByteBuffer buf4 = ByteBuffer.allocate(4);
    private final ByteBuffer buf8 = ByteBuffer.allocate(8);

    public final static String UTF8 = "UTF-8";


    public int bytesToInt(byte[] input) {
        Preconditions.checkArgument(input.length == 4, "Input length must be 4, is " + input.length);
        ByteBuffer bf = buf4;
        // clear, put and flip reset position and limit on each call, so the shared buffer can be
        // reused and every read starts at index 0.
        bf.clear();
        bf.put(input);
        bf.flip();
        return bf.getInt();
    }

    /**
     * ByteBuffer defaults to big-endian order, so intToBytes(1) returns {0, 0, 0, 1} and
     * bytesToInt turns that back into 1.
     */
    public byte[] intToBytes(int input) {
        ByteBuffer buf = buf4;
        buf.clear();
        buf.putInt(input);
        buf.flip();
        byte[] ret = new byte[4];
        buf.get(ret);
        return ret;
    }


    public byte[] longToBytes(long input) {
        ByteBuffer buf = buf8;
        buf.clear();
        buf.putLong(input);
        buf.flip();
        byte[] ret = new byte[8];
        buf.get(ret);
        return ret;
    }

    public byte[] floatToBytes(float input) {
        ByteBuffer buf = buf4;
        buf.clear();
        buf.putFloat(input);
        buf.flip();
        byte[] ret = new byte[4];
        buf.get(ret);
        return ret;
    }

    public byte[] doubleToBytes(double input) {
        ByteBuffer buf = buf8;
        buf.clear();
        buf.putDouble(input);
        buf.flip();
        byte[] ret = new byte[8];
        buf.get(ret);
        return ret;
    }

    public byte[] booleanToBytes(boolean input) {
        if (input) {
            return new byte[]{1};
        } else {
            return new byte[]{0};
        }
    }


    public long bytesToLong(byte[] input) {
        Preconditions.checkArgument(input.length == 8, "Input length must be 8, is " + input.length);
        ByteBuffer bf = buf8;
        bf.clear();
        bf.put(input);
        bf.flip();
        return bf.getLong();
    }

    public float bytesToFloat(byte[] input) {
        Preconditions.checkArgument(input.length == 4, "Input length must be 4, is " + input.length);
        ByteBuffer bf = buf4;
        bf.clear();
        bf.put(input);
        bf.flip();
        return bf.getFloat();
    }

    public double bytesToDouble(byte[] input) {
        Preconditions.checkArgument(input.length == 8, "Input length must be 8, is " + input.length);
        ByteBuffer bf = buf8;
        bf.clear();
        bf.put(input);
        bf.flip();
        return bf.getDouble();
    }

    public boolean bytesToBoolean(byte[] input) {
        Preconditions.checkArgument(input.length == 1, "Input length must be 1, is " + input.length);
        // Only the byte value 1 reads back as true; {2} gives false, so booleanToBytes output
        // round-trips but other encodings of true do not.
        return (input[0] == 1);
    }


    public static byte[] fromHexString(String s) {
        // Accepts upper- or lower-case digits, for example "0a1B" becomes {10, 27}; odd-length or
        // non-hex input throws IllegalArgumentException.
        return DatatypeConverter.parseHexBinary(s);
    }
}
