/*
 * Each Set operation delegates to the backing map's keys, with Boolean.TRUE as a placeholder
 * value, so concurrency and iteration follow ConcurrentHashMap.
 */
package com.syrotro.ecp.service.cache.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe Set backed by a ConcurrentHashMap; like the map, it takes no null elements.
 */
public class ConcurrentHashSet<E> extends AbstractSet<E> {

	private final ConcurrentHashMap<E, Boolean> map = new ConcurrentHashMap<E, Boolean>();

	@Override
	public boolean add(E e) {
		// put returns the previous value, so null means the element was new; adding a duplicate
		// rewrites TRUE and returns false.
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public void clear() {
		map.clear();
	}
}
