package com.syrotro.ecp.framework.util;

import java.lang.reflect.Field;

/**
 * Reflection helpers of the framework layer.
 */
public final class ReflectUtil {

	private ReflectUtil() {
	}

	/** The declared field of that name on the class or its nearest superclass that has one, or null. */
	public static Field getField(Class<?> clazz, String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// try the superclass
			}
		}
		return null;
	}
}
