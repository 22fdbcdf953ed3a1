/*
 * Parses configured size and time strings with an optional one-letter unit suffix into bytes and
 * seconds. Suffix case is ignored; null input gives 0, and unparsable input gives 0 with a
 * warning.
 */
package com.syrotro.ecp.service.cache.util;

import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

/**
 * 数值转换工具类，将配置的值转换成数值
 */
public final class NumberUtil {
	
	private NumberUtil(){}

	private static final IEcpLog LOG = EcpLogFactory.getLog(NumberUtil.class);

	/**
	 * 将配置的单位转换成B
	 * @param value
	 * @return
	 */
	public static long convertSize(String value) {
		if (value == null) {
			return 0;
		}
		// Stays 0 when parsing throws, so bad input reads as 0 instead of propagating an
		// exception.
		long realValue = 0;
		try {
			// The suffix is stripped before parsing, e.g. "2g" gives 1073741824 * 2 = 2147483648;
			// a bare "512" is taken as bytes, and "1.5M" fails to parse and returns 0.
			if (value.endsWith("G") || value.endsWith("g")) {
				realValue = 1024L * 1024 * 1024 * (Long.parseLong(value.substring(0, value.length() - 1)));
			} else if (value.endsWith("M") || value.endsWith("m")) {
				realValue = 1024L * 1024 * (Long.parseLong(value.substring(0, value.length() - 1)));
			} else if (value.endsWith("K") || value.endsWith("k")) {
				realValue = 1024L * (Long.parseLong(value.substring(0, value.length() - 1)));
			} else {
				realValue = Long.parseLong(value);
			}
		} catch (Exception ex) {
			LOG.warn("Invalid size value: " + value + ", " + ex);
		}
		return realValue;
	}

	/**
	 * 将配置的单位转换成s
	 * @param value
	 * @return
	 */
	public static long convertTime(String value) {
		if (value == null) {
			return 0;
		}
		long realValue = 0;
		try {
			if (value.endsWith("D") || value.endsWith("d")) {
				// Here "m" means minutes, so "5m" gives 60 * 5 = 300 seconds, unlike convertSize
				// where "m" means megabytes.
				realValue = CacheConstants.DAY * (Integer.parseInt(value.substring(0, value.length() - 1)));
			} else if (value.endsWith("H") || value.endsWith("h")) {
				realValue = CacheConstants.HOUR * (Integer.parseInt(value.substring(0, value.length() - 1)));
			} else if (value.endsWith("M") || value.endsWith("m")) {
				realValue = 60 * (Integer.parseInt(value.substring(0, value.length() - 1)));
			} else if (value.endsWith("S") || value.endsWith("s")) {
				realValue = 1 * (Integer.parseInt(value.substring(0, value.length() - 1)));
			} else {
				// A bare number is taken as seconds; the number part must fit in an int.
				realValue = Integer.parseInt(value);
			}
		} catch (Exception ex) {
			LOG.warn("Invalid time value: " + value + ", " + ex);
		}
		return realValue;
	}
	
}
