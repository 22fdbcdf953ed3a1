/*
 * Null-tolerant static string checks, comparisons, boolean parsing and small text builders. The
 * empty checks come in two kinds: the isEmpty family treats only null and "" as empty, while the
 * isNull family also treats whitespace-only text as empty. randomMQConfigUrl edits only the broker
 * list inside a failover URL and leaves the rest of the setting as it was.
 */
package com.syrotro.ecp.service.tool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * String helpers of the platform API.
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isEmptyString(String str) {
		return isEmpty(str);
	}

	public static boolean isNotEmptyString(String str) {
		return !isEmpty(str);
	}

	public static boolean isNull(String str) {
		// Same as isNullOrTrimEmptyString, so "  " counts as null here even though isEmpty("  ")
		// is false.
		return isNullOrTrimEmptyString(str);
	}

	public static boolean isNullOrTrimEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqualsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits, while a sign or a decimal point
			// fails, so "-1" and "1.5" both give false.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean getBoolean(String str) {
		return getBoolean(str, false);
	}

	public static boolean getBoolean(String str, boolean defaultValue) {
		if (isNullOrTrimEmptyString(str)) {
			return defaultValue;
		}
		// The check is trimmed and ignores case, so " TRUE " gives true; "yes" or "1" give false,
		// not the default value.
		return Boolean.parseBoolean(str.trim());
	}

	/** The name of the cache of a class and a type: "classId$typeId", or classId alone. */
	public static String genCacheName(String classId, String typeId) {
		// For ("user", "vip") the name is "user$vip"; a null or "" typeId gives classId unchanged.
		if (isEmpty(typeId)) {
			return classId;
		}
		return classId + "$" + typeId;
	}

	/** A value as it is shown in a message: "" for null. */
	public static String viewFormat(String str) {
		return str == null ? "" : str;
	}

	public static String firstToLowerCase(String str) {
		if (isEmpty(str)) {
			return str;
		}
		return Character.toLowerCase(str.charAt(0)) + str.substring(1);
	}

	public static String[] stringToArray(String str, String separator) {
		if (str == null) {
			return new String[0];
		}
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		// Empty pieces are kept, unlike String.split, so "a,,b," with "," gives ["a", "", "b",
		// ""].
		while ((pos = str.indexOf(separator, start)) >= 0) {
			parts.add(str.substring(start, pos));
			start = pos + separator.length();
		}
		parts.add(str.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * Shuffles the broker list of a "providerURL=failover:(a,b,...)" setting, so that the
	 * instances spread their first connection over the brokers.
	 */
	public static String randomMQConfigUrl(String config) {
		if (isEmpty(config)) {
			return config;
		}
		int begin = config.indexOf("failover:(");
		if (begin < 0) {
			return config;
		}
		// begin now points just past the opening parenthesis, so only the list up to the first ")"
		// is shuffled, and the text before and after it is copied unchanged.
		begin += "failover:(".length();
		int end = config.indexOf(')', begin);
		if (end < 0) {
			return config;
		}
		List<String> urls = new ArrayList<String>();
		Collections.addAll(urls, config.substring(begin, end).split(","));
		Collections.shuffle(urls);
		StringBuilder sb = new StringBuilder();
		for (String url : urls) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(url);
		}
		return config.substring(0, begin) + sb + config.substring(end);
	}
}
