/*
 * Builds an EcpCache around each named cache from CacheServiceManager on first request, reusing it
 * from a static map shared by all managers; unknown names yield null.
 */
package com.syrotro.ecp.service.cache.spring;

import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;

import java.util.Collection;
import java.util.Map;

import net.sf.ehcache.util.concurrent.ConcurrentHashMap;

import org.springframework.cache.Cache;
import org.springframework.cache.transaction.AbstractTransactionSupportingCacheManager;

public class EcpCacheManager extends AbstractTransactionSupportingCacheManager{
	
	private static Map<String,EcpCache> cacheMap = new ConcurrentHashMap<String,EcpCache>();

	@Override
	public Cache getCache(String name) {
		if(cacheMap.containsKey(name)){
			return cacheMap.get(name);
		}
		ICache<Object,Object> cache = CacheServiceManager.INSTANCE.getCache(name);
		if(cache == null){
			return null;
		}
		
		EcpCache ecpCache = new EcpCache(cache,name);
		cacheMap.put(name, ecpCache);
		return ecpCache;
	}

	@Override
	protected Collection<? extends Cache> loadCaches() {
		// Holds only caches already requested through getCache, so a cache appears here after its
		// first lookup.
		return cacheMap.values();
	}
}
