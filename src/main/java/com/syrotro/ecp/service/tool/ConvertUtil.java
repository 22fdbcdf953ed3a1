package com.syrotro.ecp.service.tool;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

/**
 * Value conversions of the platform API.
 */
public final class ConvertUtil implements IEcpToolLogic {

	private ConvertUtil() {
	}

	/** The text of the value; null stays null. */
	public static String toString(Object value) {
		return value == null ? null : value.toString();
	}

	/** 0 for null; numbers are narrowed, text is parsed. */
	public static int toInt(Object value) {
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString().trim());
	}

	/** null for null; numbers are narrowed, text is parsed. */
	public static Integer toInteger(Object value) {
		return value == null ? null : Integer.valueOf(toInt(value));
	}

	/** 0 for null; numbers are narrowed, text is parsed. */
	public static long toLong(Object value) {
		if (value == null) {
			return 0L;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Long.parseLong(value.toString().trim());
	}

	/** A Boolean as it is; otherwise true only for the text "true", ignoring case. */
	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return value != null && "true".equalsIgnoreCase(value.toString().trim());
	}

	/** The value converted to the given type (numbers, text, dates, booleans, beans). */
	public static Object toClassObject(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
	}
}
