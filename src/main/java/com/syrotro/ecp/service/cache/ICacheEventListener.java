package com.syrotro.ecp.service.cache;

/**
 * Listener of the data events of one cache, registered through
 * {@link ICacheFactory#registerListener(ICacheEventListener...)}.
 */
public interface ICacheEventListener {

	/**
	 * Name of the cache whose events this listener receives.
	 */
	String getCacheName();

	void notifyCacheDataEvicted(Object key, Object value);

	void notifyCacheDataExpired(Object key, Object value);

	void notifyCacheDataPut(Object key, Object value);

	void notifyCacheDataRemoved(Object key, Object value);

	void notifyCacheDataUpdated(Object key, Object value);

	void notifyCacheDataRemoveAll();
}
