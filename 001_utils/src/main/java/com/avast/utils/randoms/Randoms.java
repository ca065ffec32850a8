package com.avast.utils.randoms;

import com.google.common.base.Preconditions;

import java.util.Random;

public class Randoms {

	private static final Randoms instance;

	static {
		// Seeded from the clock at class load, so two JVMs starting in the same millisecond share
		// the sequence.
		instance = new Randoms(System.currentTimeMillis());
	}

	private Random random = null;

	/**
	 * Generates a new, randomly seeded {@code Randoms} instance.
	 */
	public Randoms() {
		random = new Random();
	}

	/**
	 * Generates a new, seeded {@code Randoms} instance.
	 */
	public Randoms(long seed) {
		random = new Random(seed);
	}

	public Random getRandom() {
		return random;
	}

	/**
	 * Returns the shared instance of the random generator.
	 *
	 * @return the shared instance
	 */
	public static Randoms getInstance() {
		return instance;
	}


	/**
	 * Builds (maxSubDomains - minSubDomains) dot-joined labels, then (maxPath - minPath)
	 * slash-joined segments, appended with no separator between the two parts. Example: min 2, max
	 * 4 gives two labels.
	 */
	public String randomHostName(int minSubDomains, int maxSubDomains, int minPath, int maxPath, int minStringLength, int maxStringLength) {
		Preconditions.checkArgument(minSubDomains >= 2, "minSubDomains < 2");
		Preconditions.checkArgument(minStringLength >= 1, "minStringLength < 1");

		char[] chars = "qwertyuiopasdfghjklzxcvbnm1234567890".toCharArray();
		StringBuilder b = new StringBuilder();
		for (int i = minSubDomains; i < maxSubDomains; i++) {
			String subD = randomString(minStringLength, maxStringLength, chars);
			b.append(subD);
			// No dot after the last label.
			if (i < maxSubDomains - 1) {
				b.append(".");
			}
		}
		for (int i = minPath; i < maxPath; i++) {
			String subD = randomString(minStringLength, maxStringLength, chars);
			b.append(subD);
			if (i < maxPath - 1) {
				b.append("/");
			}
		}
		return b.toString();
	}

	/**
	 * Fills the whole array on each pass, so only the final pass's bytes remain.
	 */
	public byte[] randomGUID(int length) {
		byte[] guid = new byte[length];
		for (int i = 0; i < length; i++) {
			random.nextBytes(guid);
		}
		return guid;
	}

	public String[] randomIPv6(int minCnt, int maxCnt) {
		// Count is minCnt to minCnt+maxCnt-1; maxCnt must be positive. Example: min 2, max 3
		// yields 2 to 4 addresses.
		int cnt = minCnt + random.nextInt(maxCnt);
		String[] ar = new String[cnt];
		for (int z = 0; z < cnt; z++) {
			StringBuilder sb = new StringBuilder();
			// Seven groups followed by ':' plus one final group gives eight 4-digit hex groups.
			for (int i = 0; i < 7; i++) {
				sb.append(randomHex(4));
				sb.append(":");
			}
			sb.append(randomHex(4));
			ar[z] = sb.toString();
		}
		return ar;
	}

	public String[] randomIPv4(int minCnt, int maxCnt) {
		int cnt = minCnt + random.nextInt(maxCnt);
		String[] ar = new String[cnt];
		for (int z = 0; z < cnt; z++) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				// nextInt(255) yields 0 to 254, so 255 never appears in an octet.
				sb.append(random.nextInt(255) + "");
				sb.append(".");
			}
			sb.append(random.nextInt(255) + "");
			ar[z] = sb.toString();
		}
		return ar;
	}

	public String randomHex(int length) {
		String s = "abcdef0123456789";
		return randomString(length, s.toCharArray());
	}

	public String randomHex(int minLength, int maxLength) {
		String s = "abcdef0123456789";
		return randomString(minLength, maxLength, s.toCharArray());
	}

	public String randomString(int minLength, int maxLength) {
		// Length ranges from minLength to minLength+maxLength inclusive. Example: min 2, max 3
		// gives 2 to 5 characters.
		int length = minLength + random.nextInt(maxLength + 1);
		return randomString(length);
	}

	public String randomString(int length) {
		String s = "qwertyuiopasdfghjklzxcvbnm1234567890~!@#$%^&*()_+{}|:<>?\"";
		String s2 = "qwertyuiopasdfghjklzxcvbnm".toUpperCase();
		String ss = s + s2;
		return randomString(length, ss.toCharArray());
	}

	public String randomString(int minLength, int maxLength, char[] chars) {
		int length = minLength + random.nextInt(maxLength + 1);
		return randomString(length, chars);
	}

	public String randomString(int length, char[] chars) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// chars must be non-empty or nextInt throws.
			char c = chars[random.nextInt(chars.length)];
			out.append(c);
		}
		return out.toString();
	}

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
	private static final int BITS_PER_HALF_BYTE = 4;  // 4 bits in a hex half-byte
	private static final int HEX_DIGITS_PER_LONG = Long.SIZE / BITS_PER_HALF_BYTE;  // number of hex digits in a long
	private static final int LAST_HEX_DIGIT_MASK = (1 << BITS_PER_HALF_BYTE) - 1;  // a mask of all one bits a half byte long

	/**
	 * Generates a random string of hex digits from a uniform distribution over the strings having the specified length
	 * (including leading zeros, if applicable). A zero length finishes quickly without using any random bits.
	 *
	 * @param count a non-negative number of hex digits to include (generally an even number, to output entire bytes).
	 * @return a random string of hex digits with the specified length
	 * @throws IllegalArgumentException if the specified length is negative
	 */
	public String generateRandomHexString(int count) {
		// Returns before drawing from the generator, so a zero length consumes no random state.
		if (count == 0) {
			return "";
		}
		if (count < 0) {
			throw new IllegalArgumentException("Requested random hex string length " + count + " is less than 0.");
		}

		// Hex digits are taken from each random long starting with its least significant 4 bits.
		char[] buffer = new char[count];
		int offset = 0;
		while (offset < count) {
			long temp = random.nextLong();
			// Each long supplies up to 16 digits (64/4); the remainder of the last long is
			// discarded when count is reached.
			for (int i = 0; i < HEX_DIGITS_PER_LONG && offset < count; offset++, i++) {
				// The int cast keeps the low 32 bits; the mask then keeps only the low 4, giving
				// an index 0 to 15.
				buffer[offset] = HEX_DIGITS[(int) temp & LAST_HEX_DIGIT_MASK];  // index with the last four bits
				// Unsigned shift, so sign bits of negative longs do not refill the top.
				temp >>>= BITS_PER_HALF_BYTE;  // shift over 4 bits to get the next 4 bits
			}
		}
		return new String(buffer);
	}

}
