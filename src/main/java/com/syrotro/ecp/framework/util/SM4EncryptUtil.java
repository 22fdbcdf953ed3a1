package com.syrotro.ecp.framework.util;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM4 in ECB mode with PKCS#7 padding: decodeStr reads a hex cipher text of UTF-8 text.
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
			byte[] input = Hex.decode(cipherText);
			BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
			cipher.init(false, new KeyParameter(Hex.decode(keyHex)));
			byte[] out = new byte[cipher.getOutputSize(input.length)];
			int len = cipher.processBytes(input, 0, input.length, out, 0);
			len += cipher.doFinal(out, len);
			return new String(out, 0, len, StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		} catch (InvalidCipherTextException e) {
			return null;
		}
	}
}
