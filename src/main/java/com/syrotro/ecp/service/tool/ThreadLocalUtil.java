package com.syrotro.ecp.service.tool;

import java.util.HashMap;
import java.util.Map;

/**
 * Values bound to the current thread by name.
 */
public final class ThreadLocalUtil implements IEcpToolLogic {

	private static final ThreadLocal<Map<String, Object>> VALUES = new ThreadLocal<Map<String, Object>>() {
		@Override
		protected Map<String, Object> initialValue() {
			return new HashMap<String, Object>();
		}
	};

	private ThreadLocalUtil() {
	}

	/** The value this thread holds under the key, or null. */
	public static Object get(String key) {
		return VALUES.get().get(key);
	}
}
