package com.syrotro.ecp.framework.util;

/**
 * SM4 in ECB mode with PKCS#7 padding: decodeStr reads a hex cipher text of UTF-8 text. The cipher
 * is the platform's one (com.syrotro.ecp.core.service.encrypt.util.SM4EncryptUtil).
 */
public final class SM4EncryptUtil {

	private SM4EncryptUtil() {
	}

	/** The text of the hex cipher text under the hex key (32 hex digits), or null when it is not one. */
	public static String decodeStr(String cipherText, String keyHex) {
		if (cipherText == null || cipherText.length() == 0 || cipherText.length() % 32 != 0) {
			return null;
		}
		try {
			return com.syrotro.ecp.core.service.encrypt.util.SM4EncryptUtil.decodeStr(cipherText, keyHex, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
