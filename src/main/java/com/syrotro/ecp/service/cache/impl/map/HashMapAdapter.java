package com.syrotro.ecp.service.cache.impl.map;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds named in-memory caches in one static synchronized map shared by every instance of this
 * adapter. Plain caches are HashMapImpl, and LRU caches are LRUHashMapImpl stored in the same map
 * under a name built from "LRU" and the requested name. getCache and getLRUCache create a cache on
 * first request, with the check and the insert done under the map's lock. The started flag is only
 * a switch set by start and cleared by stop, and the input stream passed to start is ignored.
 */
public class HashMapAdapter extends CacheAdapter{
	
	private static final Logger LOG = LoggerFactory.getLogger(HashMapAdapter.class);
	
	/**
	 * Static, so all adapter instances see the same caches; the synchronized wrapper covers single
	 * calls, while check-then-put and iteration lock the map object itself.
	 */
	private static Map<String, ICache> cacheInstance = Collections.synchronizedMap(new HashMap<String, ICache>());
	
	/**
	 * Volatile so a flag changed by start or stop on one thread is seen by threads calling
	 * isCacheServerStarted.
	 */
	private static volatile boolean started = false;
	
	@Override
	public void addCache(CacheItem cacheItem) {
		String cacheName = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());
		addCache(cacheName);
	}
	
	/**
	 * An existing cache with the same name is replaced by a new empty one, so its entries are
	 * dropped.
	 */
	public void addCache(String cacheName) {
		ICache<Object, Object> cache = new HashMapImpl<Object, Object>(cacheName);
		cacheInstance.put(cacheName, cache);
	}

	@Override
	public void removeCache(String cacheName) {
		cacheInstance.remove(cacheName);
	}

	@Override
	public String[] getCacheNames() {
		// Returns a snapshot array that also contains the derived names of LRU caches.
		return cacheInstance.keySet().toArray(new String[0]);
	}

	@Override
	public boolean cacheExists(String cacheName) {
		return cacheInstance.containsKey(cacheName);
	}

	@Override
	public boolean isQueryAble(String cacheName) {
		return false;
	}

	@Override
	public void startCacheService() {
		started = true;
	}

	@Override
	public void startCacheService(InputStream inputStream) {
		started = true;
	}

	@Override
	public void stopCacheService() {
		// Clearing runs as a task on a new single-thread executor; shutdown lets that task finish
		// but returns at once, so started becomes false before the caches are necessarily empty.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				// Iterating a synchronizedMap view needs the map's own lock, which also keeps
				// getCache from adding a cache mid-loop.
				synchronized (cacheInstance) {
					Iterator<Map.Entry<String, ICache>> iter = cacheInstance.entrySet().iterator();
					while (iter.hasNext()) {
						iter.next().getValue().clear();
					}
				}
			}
		});
		executor.shutdown();
		started = false;
	}

	@Override
	public boolean isCacheServerStarted() {
		return started;
	}

	@Override
	public CacheFrameworkEnum getCacheAdapterName() {
		return CacheFrameworkEnum.hashmap;
	}

	@Override
	public String getRegionName(String cacheName) {
		return cacheName;
	}

	@Override
	public ICacheManager getManagerCache(String cacheName) {
		return null;
	}

	@Override
	public ICacheMonitor getMonitorCache(String cacheName) {
		// getCache creates the cache when missing, so asking for a monitor of an unknown name
		// registers an empty cache.
		return new HashMapMonitorImpl(getCache(cacheName));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K, V> ICache<K, V> getCache(String cacheName) {
		// Holding the lock makes the contains-check and the put one step, so concurrent first
		// calls for a name share a single instance.
		synchronized (cacheInstance) {
			if(!cacheInstance.containsKey(cacheName)){
				if(LOG.isInfoEnabled()){
					LOG.info("请确认是否测试环境,OSGI环境使用缓存需要配置缓存扩展点!");
				}
				ICache<K, V> cache = new HashMapImpl<K, V>(cacheName);
				cacheInstance.put(cacheName, cache);
			}
			// The stored cache is returned under the caller's type parameters; the cast is
			// unchecked.
			return cacheInstance.get(cacheName);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <K, V> ICache<K, V> getLRUCache(String cacheName) {
		// LRU caches share the map with plain ones under the derived name, so getCache and
		// getLRUCache with the same name return different caches.
		String name = genLRUCacheName(cacheName);
		synchronized (cacheInstance) {
			if(!cacheInstance.containsKey(name)){
				if(LOG.isInfoEnabled()){
					LOG.info("请确认是否测试环境,OSGI环境使用缓存需要配置缓存扩展点!");
				}
				ICache<K, V> cache = new LRUHashMapImpl<K, V>(name);
				cacheInstance.put(name, cache);
			}
			return cacheInstance.get(name);
		}
	}

	
	@Override
	public void registerListener(ICacheEventListener... cacheEventListener) {
		// Listeners are handed to the CacheListenerFactory singleton rather than attached to any
		// cache held here.
		CacheListenerFactory.INSTANCE.addCacheEventListener(cacheEventListener);
	}
	
	private String genLRUCacheName(String cacheName){
		return StringUtil.genCacheName("LRU", cacheName);
	}

}
