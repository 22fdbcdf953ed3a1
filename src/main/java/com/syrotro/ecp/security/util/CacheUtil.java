/*
 * Keeps replay-check markers and per-session maps in an external cache reached only through
 * reflection, and falls back to HttpSession attributes for the maps when that cache cannot be
 * loaded. The static block decides once whether the cache is usable. Each operation then asks the
 * factory for the cache named by CACHENAME and looks up put, get, containsKey or remove by name on
 * whatever object comes back. Failures inside those calls are printed and swallowed, so callers
 * see false or null instead of an exception.
 */
package com.syrotro.ecp.security.util;

import com.syrotro.ecp.framework.util.ClassUtil;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpSession;

import org.springframework.cache.CacheManager;
import org.springframework.cache.concurrent.ConcurrentMapCacheManager;

/**
 * 缓存工具类
 */
public class CacheUtil {
	private static final String CACHENAME = "security$replay";
	private static final String CMHEADERCHEKEY = "cmheader$replay";
	private static boolean cacheEnabled;
	private static Method cacheMethod;
	private static Object cacheFactory;
	static {
		try {
			// Any failure here, including a missing class, leaves cacheEnabled false for the life
			// of the class, so the map methods use the session instead.
			cacheFactory = ClassUtil.getClass("com.syrotro.ecp.service.cache.impl.factory.CacheFactoryImpl").newInstance();
			cacheMethod = ClassUtil.getMethod(cacheFactory, "getCache", new Class[]{String.class});
			cacheEnabled = true;
		} catch (Exception e) {
			cacheEnabled = false;
		}
	}
	
	private static CacheManager cacheManager = null;

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * Gives each session its own map key: a session id "abc" yields "cmheader$replay$abc", while a
	 * null session shares the bare key.
	 */
	private static String cmMapKey(final HttpSession session) {
		return session == null ? CMHEADERCHEKEY : CMHEADERCHEKEY + "$" + session.getId();
	}

	/**
	 * Records a header as a cache key with an empty value. Returns true only when the put call
	 * completes, and false when the cache is off.
	 */
	public static boolean setCM(String cmHeader) {
		if (!cacheEnabled) {
			return false;
		}

		try {
			Object cacheService = cacheMethod.invoke(cacheFactory, CACHENAME);
			Method method = ClassUtil.getMethod(cacheService, "put", new Class[]{Object.class, Object.class});
			method.invoke(cacheService, cmHeader, "");
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	public static void setCM(final HttpSession session, final Map<String, Object> value) {
		if (cacheEnabled) {
			try {
				Object cacheService = cacheMethod.invoke(cacheFactory, CACHENAME);
				Method method = ClassUtil.getMethod(cacheService, "put", new Class[]{Object.class, Object.class});
				method.invoke(cacheService, cmMapKey(session), value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			// With no cache, each map entry becomes a session attribute, so getCM can read it back
			// by its own key.
			Iterator<Entry<String, Object>> it = value.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> entry = it.next();
				session.setAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	public static boolean containsCMHeader(String cmHeader) {
		if (!cacheEnabled) {
			return false;
		}

		try {
			Object cacheService = cacheMethod.invoke(cacheFactory, CACHENAME);
			Method method = ClassUtil.getMethod(cacheService, "containsKey", new Class[]{Object.class});
			// Unboxing the reflective result means a null return throws and is caught, which gives
			// false.
			boolean isKeyExists = (boolean)method.invoke(cacheService, cmHeader);
			if (!isKeyExists) {
				return false;
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static String getCM(final HttpSession session, final String cacheKey) {
		if (cacheEnabled) {
			try {
				Object cacheService = cacheMethod.invoke(cacheFactory, CACHENAME);
				Method method = ClassUtil.getMethod(cacheService, "get", new Class[]{Object.class});
				Map<String, Object> valMap = (Map<String, Object>)method.invoke(cacheService, cmMapKey(session));
				if (valMap == null) {
					return null;
				}
				// If cacheKey is missing from the map, get returns null; the resulting exception
				// is caught and the method returns null.
				return valMap.get(cacheKey).toString();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return (String)session.getAttribute(cacheKey);
		}
	}

	/**
	 * Removes the given key (a session id), the fixed map key and that session's map key; does nothing when the cache is off.
	 */
	public static void removeCM(String key) {
		if (cacheEnabled) {
			try {
				Object cacheService = cacheMethod.invoke(cacheFactory, CACHENAME);
				Method method = ClassUtil.getMethod(cacheService, "remove", new Class[]{Object.class});
				method.invoke(cacheService, key);
				method.invoke(cacheService, CMHEADERCHEKEY);
				method.invoke(cacheService, CMHEADERCHEKEY + "$" + key);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void redis() {
		// Chosen lazily, once: the first CacheManager that ClassUtil finds, or an in-memory
		// ConcurrentMapCacheManager when none is found.
		if (cacheManager == null) {
			List<CacheManager> services = ClassUtil.findObjectByInterface(CacheManager.class);
			if (services.isEmpty()) {
				cacheManager = new ConcurrentMapCacheManager();
			} else {
				cacheManager = services.get(0);
			}
		}
	}
}
