/*
 * Converts between strings and MIME Base64: encode wraps UTF-8 output at 76 characters with
 * newlines, and decode turns malformed input into IOException.
 */
package com.syrotro.ecp.security.util;

import java.io.IOException;
import java.util.Base64;

public class Base64Util {
	/**
	 * BASE64编码
	 * @throws IOException
	 */
	@SuppressWarnings("restriction")
	public static String encode(String src) throws IOException {
		String encoded = Base64.getMimeEncoder(76, "\n".getBytes("UTF-8")).encodeToString(src.getBytes("UTF-8"));
		// Appends a final newline only to non-empty output, so empty input stays empty.
		return encoded.length() == 0 ? encoded : encoded + "\n";
	}

	/**
	 * BASE64解码
	 * 
	 * @throws IOException
	 */
	@SuppressWarnings("restriction")
	public static byte[] decode(String src) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(src);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
