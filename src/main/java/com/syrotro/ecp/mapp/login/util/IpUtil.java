/*
 * Takes the caller's IP from TokenHolder, turns an address ending in ERROR_IP into the loopback
 * address, and escapes angle brackets as HTML entities.
 */
package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.service.tool.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class IpUtil {
	private static final String ERROR_IP = "0:0:0:0:1";

	private static final String LOCAL_IP = "127.0.0.1";

	public static String getIpAddr(HttpServletRequest request) {
		String ip = TokenHolder.INSTANCE.getClientIP();
		if(ip.endsWith(ERROR_IP)) {
			ip = LOCAL_IP;
		}
		if(StringUtil.isNotEmptyString(ip) && (ip.indexOf("<") > -1 || ip.indexOf(">") > -1)) {
			// For example, "a<b" becomes "a&lt;b".
			ip = ip.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		}
		return ip;
	}
}
