package com.syrotro.alibaba.fastjson.util;

/**
 * The fork's type tests for values written as JSON simple values.
 */
public final class JSONUtils {

	/**
	 * Primitive numbers and Number subclasses.
	 */
	public static boolean isNumber(Class<?> clazz) {
		return clazz != null && (clazz == byte.class || clazz == short.class || clazz == int.class
				|| clazz == long.class || clazz == float.class || clazz == double.class
				|| Number.class.isAssignableFrom(clazz));
	}

	/**
	 * Strings and characters.
	 */
	public static boolean isString(Class<?> clazz) {
		return clazz != null && (String.class.isAssignableFrom(clazz) || clazz == char.class
				|| clazz == Character.class);
	}

	public static boolean isBoolean(Class<?> clazz) {
		return clazz == boolean.class || clazz == Boolean.class;
	}

	/**
	 * JSON functions are not modelled by the fork, so no class is one.
	 */
	public static boolean isFunction(Class<?> clazz) {
		return false;
	}

	/**
	 * The void types stand for JSON null.
	 */
	public static boolean isNull(Class<?> clazz) {
		return clazz == void.class || clazz == Void.class;
	}
}
