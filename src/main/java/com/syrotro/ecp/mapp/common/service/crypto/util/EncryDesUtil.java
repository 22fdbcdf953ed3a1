package com.syrotro.ecp.mapp.common.service.crypto.util;

import com.syrotro.ecp.framework.util.DesUtil;

/**
 * DES password check: a stored password is the DES cipher (Base64) of the plain text under the user's key.
 */
public final class EncryDesUtil {

	private EncryDesUtil() {
	}

	/** True when the plain text, encrypted under the key, gives the stored cipher. */
	public static boolean validate(String key, String plain, String cipher) {
		if (plain == null || cipher == null) {
			return false;
		}
		return cipher.equals(DesUtil.encode(key, plain));
	}
}
