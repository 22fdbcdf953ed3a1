package com.syrotro.ecp.service.tool;

import java.util.UUID;

/**
 * Identifier generation.
 */
public final class UuidUtil implements IEcpToolLogic {

	private UuidUtil() {
	}

	/** A random UUID as 32 lower-case hex digits, without dashes. */
	public static String newUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
