package com.syrotro.ecp.service.cache;

import java.io.InputStream;

/**
 * Hands out the caches of the unified cache service by name.
 */
public interface ICacheFactory {

	<K, V> ICache<K, V> getCache(String cacheName);

	<V> IQueryCache<V> getQueryCache(String cacheName);

	boolean cacheExists(String cacheName);

	void registerListener(ICacheEventListener... cacheEventListener);

	<K, V> ICache<K, V> getLRUCache(String cacheName);

	/**
	 * Whether the named cache answers queries; false unless a factory says otherwise.
	 */
	default boolean isQueryAble(String cacheName) {
		return false;
	}

	/**
	 * Starts the factory's cache service from a configuration stream; a factory that takes no
	 * such configuration ignores it.
	 */
	default void startCacheService(InputStream inputStream) {
	}
}
