package com.syrotro.necp.umc.common.utils;

import com.syrotro.ecp.framework.cons.ServerProps;

/**
 * UMC settings, kept with the program's settings (ServerProps).
 */
public final class UmcPropUtil {

	private UmcPropUtil() {
	}

	public static String getProperty(String key) {
		return ServerProps.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		ServerProps.setProperty(key, value);
	}
}
