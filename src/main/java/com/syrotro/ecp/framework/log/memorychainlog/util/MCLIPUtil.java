/*
 * Gathers this host's IPv4 addresses once, when the class is first loaded, and uses that fixed set
 * to answer two questions: which address to report for this server, and whether a given address is
 * one of its own. getHostIP prefers the mapp.clientRegisterIP system property, then any collected
 * address, and falls back to "localhost". The set is filled only by the static initializer and
 * only read afterwards, so addresses that appear on the machine later are never seen.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地IP工具
 */
public final class MCLIPUtil {

	private MCLIPUtil() {
		
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(MCLIPUtil.class);

	// 服务器本地IP
	private static final Set<String> IP_SET = new HashSet<String>();

	/**
	 * localhost
	 */
	public static final String LOCALHOST = "localhost";

	/**
	 * 127.0.0.1
	 */
	public static final String LOCALHOST2 = "127.0.0.1";

	// 取得微应用服务器ip地址
	static {
		try {
			// The set holds every IPv4 address found except 127.0.0.1. If enumeration throws part
			// way, the addresses added before the failure stay in the set and getHostIP uses them.
			// If nothing was added, getHostIP returns "localhost".
			Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (networkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = networkInterfaces.nextElement();
				Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
				while (inetAddresses.hasMoreElements()) {
					InetAddress inetAddress = inetAddresses.nextElement();
					// Only Inet4Address instances are kept, so IPv6 addresses never enter the set.
					if (inetAddress != null && inetAddress instanceof Inet4Address) {
						String ip = inetAddress.getHostAddress();
						if (!(LOCALHOST.equalsIgnoreCase(ip) || LOCALHOST2.equalsIgnoreCase(ip))) {
							IP_SET.add(ip);
						}
					}
				}
			}
		} catch (Exception e) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("获取微应用服务器IP地址发生异常", e);
			}
		}
	}

	/**
	 * 取得微应用服务器对外ip地址
	 * 
	 * @return
	 */
	public static String getHostIP() {
		// A set property wins outright, even an empty string, because only null falls through to
		// the collected addresses.
		String clientIP = System.getProperty("mapp.clientRegisterIP");
		if (clientIP != null) {
			return clientIP;
		} else if (IP_SET.isEmpty()) {
			// 如果没有找到，设置为localhost
			return LOCALHOST;
		} else {
			if (IP_SET.size() > 1) {
				if(LOG.isDebugEnabled()){
					LOG.debug("服务器有多个IP地址[" + convertSetToString(IP_SET) + "],随机使用其中一个IP地址返回");
				}
			}
			// HashSet iteration order is unspecified, so with several addresses the one returned
			// does not follow interface order.
			return IP_SET.iterator().next();
		}
	}

	/**
	 * 判断ip地址是否为本地服务器的ip地址
	 * 
	 * @param ip
	 *            待确认的IP地址
	 * @return 如果是否服务器ip地址返回true，否则返回false
	 */
	public static boolean isSelfIP(String ip) {
		// A null argument yields false, since equalsIgnoreCase(null) and HashSet.contains(null)
		// both return false here.
		return LOCALHOST.equalsIgnoreCase(ip) || LOCALHOST2.equalsIgnoreCase(ip) || IP_SET.contains(ip);
	}

	/**
	 * Joins the entries with commas, e.g. {a, b} gives "a,b"; it is used only to build the debug
	 * message.
	 */
	private static String convertSetToString(Set<String> set) {
		StringBuilder sb = new StringBuilder();
		for (String l : set) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(l);
		}
		return sb.toString();
	}
}
