package com.syrotro.ecp.core.service.encrypt.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 (ECB, PKCS#7 padding) over lower-case hex text, with the key given as hex; a key longer than
 * one block (16 bytes) is used by its first 16 bytes. The cache's encrypted Redis passwords
 * (CacheConfigUtil, by name) go through it.
 */
public final class SM4EncryptUtil {

	private static final int KEY_SIZE = 16;

	private SM4EncryptUtil() {
	}

	/** Hex cipher text of the UTF-8 text. */
	public static String encodeStr(String plainText, String keyHex) throws InvalidCipherTextException {
		return Hex.toHexString(process(true, keyHex, plainText.getBytes(StandardCharsets.UTF_8)));
	}

	/** The text (in the charset) of the hex cipher text. */
	public static String decodeStr(String cipherText, String keyHex, String charset)
			throws InvalidCipherTextException, UnsupportedEncodingException {
		return new String(process(false, keyHex, Hex.decode(cipherText)), charset);
	}

	private static byte[] process(boolean encrypt, String keyHex, byte[] input) throws InvalidCipherTextException {
		byte[] key = new byte[KEY_SIZE];
		System.arraycopy(Hex.decode(keyHex), 0, key, 0, KEY_SIZE);
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
		cipher.init(encrypt, new KeyParameter(key));
		byte[] out = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
