package com.syrotro.ecp.core.service.encrypt.util;

/**
 * SM4 in CBC mode under a hex key, as bare hex (the caller adds the "sm4cbc" marker): the same
 * cipher as {@link com.syrotro.ecp.framework.util.SM4CBCUtil}. Named by CacheConfigUtil.
 */
public final class SM4CBCUtil {

	private SM4CBCUtil() {
	}

	/** Hex of a random IV and the cipher text of the UTF-8 text. */
	public static String protectMsg(String keyHex, String plainText) {
		return com.syrotro.ecp.framework.util.SM4CBCUtil.encodeStr(keyHex, plainText)
				.substring(com.syrotro.ecp.framework.util.SM4CBCUtil.PREFIX.length());
	}

	/** The text of a protectMsg value, or null when it is not one. */
	public static String uncoverMsg(String keyHex, String cipherText) {
		return com.syrotro.ecp.framework.util.SM4CBCUtil.decodeStr(keyHex, cipherText);
	}
}
