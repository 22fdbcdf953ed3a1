/*
 * Cache adapter that keeps one CloudCacheImpl per cache name in a static map shared by every
 * adapter instance. Entries are created on registration or lazily on first lookup. Names from a
 * CacheItem come from StringUtil.genCacheName, and the region name is the cache name itself.
 * Monitors wrap whatever getCache returns, and stopping the service clears each registered cache
 * on a background thread.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.listener.CacheListenerFactory;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudCacheAdapter extends CacheAdapter {

	private static final Logger LOG = LoggerFactory.getLogger(CloudCacheAdapter.class);
	
	/**
	 * Static, so all adapter instances see the same registrations; ConcurrentHashMap lets lookups
	 * and the stop task run while names are being added.
	 */
	private static Map<String, ICache> cacheInstance = new ConcurrentHashMap<String, ICache>();

	@Override
	public void addCache(CacheItem cacheItem) {
		String cacheName = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());
		addCache(cacheName);
	}

	/**
	 * Replaces any cache already registered under this name with a fresh instance.
	 */
	public void addCache(String cacheName) {
		ICache<Object, Object> cache = new CloudCacheImpl<Object, Object>(cacheName);
		cacheInstance.put(cacheName, cache);
	}

	public void removeCache(String cacheName) {
		cacheInstance.remove(cacheName);
	}

	public String[] getCacheNames() {
		return cacheInstance.keySet().toArray(new String[0]);
	}

	public boolean cacheExists(String cacheName) {
		return cacheInstance.containsKey(cacheName);
	}

	public boolean isQueryAble(String cacheName) {
		return false;
	}

	public void startCacheService() {

	}

	public void startCacheService(InputStream inputStream) {

	}

	public void stopCacheService() {
		//关闭服务放异步执行，避免服务关闭阻塞
		ExecutorService service = Executors.newSingleThreadExecutor();
 		// Calling shutdown right after execute still lets the queued task run and then ends the
 		// worker thread, so the clear requests may still be running when this method returns.
 		service.execute( new Runnable() {
 			public void run() {
 				Iterator<Map.Entry<String, ICache>> iter = cacheInstance.entrySet().iterator();
 				while (iter.hasNext()) { 
 					iter.next().getValue().clear();
 				}
 			}
 		});
 		service.shutdown();
	}

	public boolean isCacheServerStarted() {
		return true;
	}

	public CacheFrameworkEnum getCacheAdapterName() {
		return CacheFrameworkEnum.cloudcache;
	}

	public String getRegionName(String cacheName) {
		return cacheName;
	}

	public ICacheManager getManagerCache(String cacheName) {
		return null;
	}

	public ICacheMonitor getMonitorCache(String cacheName) {
		ICache  cache = getCache(cacheName);
		return new CloudCacheMonitorImpl(cache);
	}

	public <K, V> ICache<K, V> getCache(String cacheName) {
		// An unknown name gets a new cache registered here instead of producing a null result.
		if(!cacheInstance.containsKey(cacheName)){
			if(LOG.isInfoEnabled()){
				LOG.info("请确认是否测试环境,OSGI环境使用缓存需要配置缓存扩展点!");
			}
			ICache<K, V> cache = new CloudCacheImpl<K, V>(cacheName);
			cacheInstance.put(cacheName, cache);
		}
		return cacheInstance.get(cacheName);
	}

	public void registerListener(ICacheEventListener ... cacheEventListener){
		CacheListenerFactory.INSTANCE.addCacheEventListener(cacheEventListener);
	}
}
