package com.syrotro.ecp.core.service.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * One monitor object per key, made on first use: callers synchronize on get(key).
 */
public class LockMap<K> {

	private final ConcurrentMap<K, Object> locks = new ConcurrentHashMap<K, Object>();

	public Object get(K key) {
		Object lock = locks.get(key);
		if (lock == null) {
			Object created = new Object();
			lock = locks.putIfAbsent(key, created);
			if (lock == null) {
				lock = created;
			}
		}
		return lock;
	}
}
