/*
 * Routes cache requests to adapters held by the CacheServiceManager singleton. getCache uses the
 * hashmap adapter whenever the manager reports no started cache server for the name, and otherwise
 * asks the manager directly. Query caches always come from the ehcache adapter and LRU caches
 * always from the hashmap adapter. Existence checks and listener registration are passed straight
 * to the manager.
 */
package com.syrotro.ecp.service.cache.impl.factory;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheFactory;
import com.syrotro.ecp.service.cache.IQueryCache;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;

/**
 * 缓存工厂
 * 
 *
 */
public final class CacheFactoryImpl implements ICacheFactory{

	@Override
	public <K, V> ICache<K, V> getCache(String cacheName) {
		// With no server started for this name the caller still gets a working cache, created on
		// demand by the hashmap adapter, so lookups never depend on startup order.
		if(!CacheServiceManager.INSTANCE.isCacheServerStarted(cacheName)){
			return CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.hashmap.name()).getCache(cacheName);
		}
		return CacheServiceManager.INSTANCE.getCache(cacheName);
	}

	@Override
	public <V> IQueryCache<V> getQueryCache(String cacheName) {
		return CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.ehcache.name()).getQueryCache(cacheName);
	}

	@Override
	public boolean cacheExists(String cacheName) {
		return CacheServiceManager.INSTANCE.cacheExists(cacheName);
	}

	@Override
	public void registerListener(ICacheEventListener... cacheEventListener) {
		CacheServiceManager.INSTANCE.registerListener(cacheEventListener);
	}

	@Override
	public <K, V> ICache<K, V> getLRUCache(String cacheName) {
		return CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.hashmap.name()).getLRUCache(cacheName);
	}
}
