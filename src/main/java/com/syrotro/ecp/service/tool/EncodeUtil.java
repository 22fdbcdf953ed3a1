package com.syrotro.ecp.service.tool;

import java.util.Base64;

/**
 * Encodings.
 */
public final class EncodeUtil implements IEcpToolLogic {

	private EncodeUtil() {
	}

	/** Base64 text of the bytes. */
	public static String encodeBytes(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
