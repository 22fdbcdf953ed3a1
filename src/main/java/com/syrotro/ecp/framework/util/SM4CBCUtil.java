package com.syrotro.ecp.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 in CBC mode with PKCS#7 padding for configuration secrets: encodeStr gives
 * "sm4cbc" + hex(random IV + cipher text) of the UTF-8 text; decodeStr reads it back.
 */
public final class SM4CBCUtil {

	/** The prefix that marks an SM4CBC value in the configuration. */
	public static final String PREFIX = "sm4cbc";

	private static final int BLOCK_SIZE = 16;

	private static final SecureRandom RANDOM = new SecureRandom();

	private SM4CBCUtil() {
	}

	/** The "sm4cbc..." form of the text under the hex key (32 hex digits). */
	public static String encodeStr(String keyHex, String text) {
		if (text == null) {
			return null;
		}
		byte[] iv = new byte[BLOCK_SIZE];
		RANDOM.nextBytes(iv);
		try {
			byte[] data = process(true, Hex.decode(keyHex), iv, text.getBytes(StandardCharsets.UTF_8));
			return PREFIX + Hex.toHexString(iv) + Hex.toHexString(data);
		} catch (InvalidCipherTextException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text of an encodeStr value (the "sm4cbc" prefix may be left off), or null when it is not one. */
	public static String decodeStr(String keyHex, String text) {
		if (text == null) {
			return null;
		}
		String hex = text.startsWith(PREFIX) ? text.substring(PREFIX.length()) : text;
		if (hex.length() < 4 * BLOCK_SIZE || hex.length() % (2 * BLOCK_SIZE) != 0) {
			return null;
		}
		try {
			byte[] all = Hex.decode(hex);
			byte[] iv = new byte[BLOCK_SIZE];
			System.arraycopy(all, 0, iv, 0, BLOCK_SIZE);
			byte[] data = new byte[all.length - BLOCK_SIZE];
			System.arraycopy(all, BLOCK_SIZE, data, 0, data.length);
			return new String(process(false, Hex.decode(keyHex), iv, data), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		} catch (InvalidCipherTextException e) {
			return null;
		}
	}

	private static byte[] process(boolean encrypt, byte[] key, byte[] iv, byte[] input) throws InvalidCipherTextException {
		BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new SM4Engine()));
		cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[cipher.getOutputSize(input.length)];
		int len = cipher.processBytes(input, 0, input.length, out, 0);
		len += cipher.doFinal(out, len);
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
