package com.syrotro.ecp.security.util;

/**
 * Helpers shared by the request wrappers.
 */
public final class CommUtil {

	private CommUtil() {
	}

	/**
	 * The 32-bit string hash the client signs an encoded query string with (h = 31 * h + c over
	 * the UTF-16 characters, as String.hashCode and the usual JavaScript port compute it).
	 */
	public static int hashCode(String value) {
		int hash = 0;
		if (value == null) {
			return hash;
		}
		for (int i = 0; i < value.length(); i++) {
			hash = 31 * hash + value.charAt(i);
		}
		return hash;
	}
}
