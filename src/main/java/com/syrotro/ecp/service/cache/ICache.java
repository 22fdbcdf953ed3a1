package com.syrotro.ecp.service.cache;

import java.util.Collection;
import java.util.Map;

/**
 * A named cache of the unified cache service: the common API of the hashmap, ehcache, redis and
 * cloud cache implementations.
 */
public interface ICache<K, V> {

	boolean containsKey(K key);

	V get(K key);

	/**
	 * The values found for the keys; missing keys are skipped.
	 */
	Collection<V> get(Collection<K> keys);

	void put(K key, V value);

	void put(Map<? extends K, ? extends V> map);

	V remove(K key);

	/**
	 * The values removed for the keys; missing keys are skipped.
	 */
	Collection<V> remove(Collection<K> keys);

	Collection<V> values();

	Collection<K> keySet();

	int size();

	void clear();

	/**
	 * Time to live of new entries in seconds; 0 for a cache whose entries have no per-cache
	 * time to live.
	 */
	default int getTimeToLiveSeconds() {
		return 0;
	}

	/**
	 * Sets the time to live of later entries; a cache without a per-cache time to live ignores it.
	 */
	default void setTimeToLiveSeconds(int timeToLiveSeconds) {
	}
}
