/*
 * Forwards one cache's put, update, remove and remove-all events to each listener registered under
 * its name, in list order and on the calling thread. When nothing is registered the lookup yields
 * null and the event is dropped.
 */
package com.syrotro.ecp.service.cache.listener;

import com.syrotro.ecp.service.cache.ICacheEventListener;

import java.util.List;

/**
 * Passes the data events of one cache to the listeners registered for its name in
 * {@link CacheListenerFactory}; they are looked up on every event.
 */
public class CacheEventListener {

	private final String cacheName;

	public CacheEventListener(String cacheName) {
		this.cacheName = cacheName;
	}

	public void notifyElementPut(Object key, Object value) {
		List<ICacheEventListener> list = CacheListenerFactory.INSTANCE.getCacheEventListener(cacheName);
		// A null list means no registration exists for this cache name.
		if (list != null) {
			// A listener that throws stops the loop, so the listeners after it miss the event.
			for (ICacheEventListener listener : list) {
				listener.notifyCacheDataPut(key, value);
			}
		}
	}

	public void notifyElementUpdated(Object key, Object value) {
		List<ICacheEventListener> list = CacheListenerFactory.INSTANCE.getCacheEventListener(cacheName);
		if (list != null) {
			for (ICacheEventListener listener : list) {
				listener.notifyCacheDataUpdated(key, value);
			}
		}
	}

	public void notifyElementRemoved(Object key, Object value) {
		List<ICacheEventListener> list = CacheListenerFactory.INSTANCE.getCacheEventListener(cacheName);
		if (list != null) {
			for (ICacheEventListener listener : list) {
				listener.notifyCacheDataRemoved(key, value);
			}
		}
	}

	public void notifyRemoveAll() {
		List<ICacheEventListener> list = CacheListenerFactory.INSTANCE.getCacheEventListener(cacheName);
		if (list != null) {
			for (ICacheEventListener listener : list) {
				// Remove-all carries no key or value, only the signal.
				listener.notifyCacheDataRemoveAll();
			}
		}
	}
}
