/*
 * Passes the first command-line argument to Bytes.toBytes, then prints Bytes.toHexString of the
 * result.
 */
package com.avast.utils.serialization;

import com.avast.utils.Bytes;

public class HexBytesStringToDecimal {

	public static void main(String[] args) {
		String hex = args[0];
		byte[] bytes = Bytes.toBytes(hex);
		System.out.println(Bytes.toHexString(bytes));
	}
}
