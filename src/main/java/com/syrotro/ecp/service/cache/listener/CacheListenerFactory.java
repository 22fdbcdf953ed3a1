package com.syrotro.ecp.service.cache.listener;

import com.syrotro.ecp.service.cache.ICacheEventListener;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the cache event listeners, kept per cache name.
 */
public final class CacheListenerFactory {

	public static final CacheListenerFactory INSTANCE = new CacheListenerFactory();

	private final ConcurrentHashMap<String, List<ICacheEventListener>> listeners = new ConcurrentHashMap<String, List<ICacheEventListener>>();

	private CacheListenerFactory() {
	}

	/**
	 * Adds each listener under the name of the cache it listens to.
	 */
	public void addCacheEventListener(ICacheEventListener... cacheEventListener) {
		for (ICacheEventListener listener : cacheEventListener) {
			List<ICacheEventListener> list = listeners.computeIfAbsent(listener.getCacheName(), k -> new CopyOnWriteArrayList<ICacheEventListener>());
			list.add(listener);
		}
	}

	/**
	 * The listeners of the named cache, or null when none is registered.
	 */
	public List<ICacheEventListener> getCacheEventListener(String cacheName) {
		return listeners.get(cacheName);
	}
}
