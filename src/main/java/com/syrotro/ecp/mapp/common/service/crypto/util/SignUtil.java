package com.syrotro.ecp.mapp.common.service.crypto.util;

import com.syrotro.ecp.security.util.SecurityCheckUtil;

/**
 * Helpers for the request signatures the login filter checks.
 */
public final class SignUtil {

	private SignUtil() {
	}

	/** The text reversed (the _tid parameter carries the token's MD5 this way). */
	public static String invertString(String str) {
		return SecurityCheckUtil.invertString(str);
	}
}
