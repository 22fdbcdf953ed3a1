package com.syrotro.ecp.core.service.encrypt.util;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 digest as lower-case hex text. DesUtil.encodeSM3 (by name) calls it for the integrity-check
 * record of the database settings.
 */
public final class SM3EncryptUtil {

	private SM3EncryptUtil() {
	}

	/** Hex SM3 digest of the UTF-8 text. */
	public static String doEncrypt(String src) {
		byte[] input = src.getBytes(StandardCharsets.UTF_8);
		SM3Digest digest = new SM3Digest();
		digest.update(input, 0, input.length);
		byte[] out = new byte[digest.getDigestSize()];
		digest.doFinal(out, 0);
		return Hex.toHexString(out);
	}
}
