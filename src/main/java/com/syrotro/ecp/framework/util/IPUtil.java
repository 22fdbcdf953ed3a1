package com.syrotro.ecp.framework.util;

import com.syrotro.ecp.framework.log.memorychainlog.util.MCLIPUtil;

/**
 * The host's address, as MCLIPUtil finds it.
 */
public final class IPUtil {

	private IPUtil() {
	}

	public static String getHostIP() {
		return MCLIPUtil.getHostIP();
	}
}
