/*
 * Abstract base for cache framework adapters that combines the cache service and factory
 * contracts. Subclasses must supply the framework kind, a region name mapping and cache
 * registration. The LRU and query cache lookups return null unless a subclass overrides them.
 */
package com.syrotro.ecp.service.cache.adapter;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheFactory;
import com.syrotro.ecp.service.cache.ICacheService;
import com.syrotro.ecp.service.cache.IQueryCache;

public abstract class CacheAdapter implements ICacheService,ICacheFactory {

	
	public CacheAdapter(){
		
	}
	
	public abstract CacheFrameworkEnum getCacheAdapterName();
	
	public abstract String getRegionName(String name);
	
	public abstract void  addCache(CacheItem cacheItem);

	@Override
	public <K, V> ICache<K, V> getLRUCache(String cacheName) {
		return null;
	}

	@Override
	public <V> IQueryCache<V> getQueryCache(String cacheName) {
		return null;
	}
	
}
