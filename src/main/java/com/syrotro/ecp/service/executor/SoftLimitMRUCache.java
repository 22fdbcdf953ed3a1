package com.syrotro.ecp.service.executor;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A cache that keeps the strongRefCount most recently used values strongly reachable and every
 * other value behind a soft reference, which the garbage collector may clear under memory
 * pressure; a cleared entry reads as absent.
 */
public class SoftLimitMRUCache<K, V> {

	private final Map<K, SoftReference<V>> softRefs = new HashMap<K, SoftReference<V>>();

	private final LinkedHashMap<K, V> strongRefs;

	public SoftLimitMRUCache(final int strongRefCount) {
		this.strongRefs = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > strongRefCount;
			}
		};
	}

	public synchronized Object get(K key) {
		V value = live(key);
		if (value != null) {
			strongRefs.put(key, value);
		}
		return value;
	}

	public synchronized boolean containsKey(K key) {
		return live(key) != null;
	}

	public synchronized void put(K key, V value) {
		softRefs.put(key, new SoftReference<V>(value));
		strongRefs.put(key, value);
	}

	public synchronized Object remove(K key) {
		strongRefs.remove(key);
		SoftReference<V> ref = softRefs.remove(key);
		return ref == null ? null : ref.get();
	}

	public synchronized boolean isEmpty() {
		return size() == 0;
	}

	public synchronized int size() {
		return keySet().size();
	}

	/** The values not yet cleared. */
	public synchronized Collection<V> values() {
		Collection<V> values = new ArrayList<V>();
		for (SoftReference<V> ref : softRefs.values()) {
			V value = ref.get();
			if (value != null) {
				values.add(value);
			}
		}
		return values;
	}

	/** The keys whose values are not yet cleared. */
	public synchronized Set<K> keySet() {
		Set<K> keys = new HashSet<K>();
		for (Map.Entry<K, SoftReference<V>> entry : softRefs.entrySet()) {
			if (entry.getValue().get() != null) {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	public synchronized void clear() {
		strongRefs.clear();
		softRefs.clear();
	}

	private V live(K key) {
		SoftReference<V> ref = softRefs.get(key);
		V value = ref == null ? null : ref.get();
		if (ref != null && value == null) {
			softRefs.remove(key);
		}
		return value;
	}
}
