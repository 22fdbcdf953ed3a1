package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.cons.ServerProps;

/**
 * The program's settings (system properties, through ServerProps).
 */
public final class SysPropUtil implements IEcpToolLogic {

	private SysPropUtil() {
	}

	public static String get(String key) {
		return ServerProps.getProperty(key);
	}

	public static void set(String key, String value) {
		ServerProps.setProperty(key, value);
	}

	/** True when the setting is "true", ignoring case. */
	public static boolean isTrue(String key) {
		return Boolean.parseBoolean(get(key));
	}
}
