package com.syrotro.ecp.security.util;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text, hex strings and bytes used by the ciphers.
 */
public final class ByteConvertUtil {

	private static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
	private static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

	private ByteConvertUtil() {
	}

	/** The UTF-8 bytes of the text (null gives null). */
	public static byte[] getUTF8bytes(String text) {
		if (text == null) {
			return null;
		}
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** The bytes a hex string stands for (either case; null or empty gives an empty array). */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return new byte[0];
		}
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd hex string length: " + hex.length());
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/** The bytes as a hex string, two digits a byte, in upper case when asked, else lower case. */
	public static String getHexString(byte[] bytes, boolean upperCase) {
		char[] digits = upperCase ? HEX_UPPER : HEX_LOWER;
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(digits[(b >> 4) & 0x0f]).append(digits[b & 0x0f]);
		}
		return sb.toString();
	}
}
