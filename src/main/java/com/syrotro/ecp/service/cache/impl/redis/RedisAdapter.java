/*
 * Adapts the cache framework to Redis: each adapter owns one RedisClientFactory, a pool timer and
 * a registry of named caches, which are created lazily only after startCacheService has enabled
 * the adapter. Cache creation picks a cluster, sharded or single-node implementation from the
 * factory's configuration. stopCacheService clears every registered cache, stops the timer and
 * then closes the factory's connections. A static registry holds private adapters keyed by
 * application ID and server list, and each one is started before it is stored.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.exception.CacheNotExistsException;
import com.syrotro.ecp.service.cache.listener.CacheListenerFactory;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.NumberUtil;
import com.syrotro.ecp.service.cache.util.PropsUtil;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Redis适配器
 */
public class RedisAdapter extends CacheAdapter{

	/** logger */
	private static final Logger LOG = LoggerFactory.getLogger(RedisAdapter.class);
	
	/**
	 * 表示缓存服务是否已经启动
	 */
	private volatile boolean isStart = false;
	
	/**
	 * Built in every constructor from the client factory; started only for shared connections in
	 * startCacheService and stopped again in stopCacheService.
	 */
	private RedisPoolTimer timer;
	
	// 保存私有canche的实例
	private static volatile Map<String, RedisAdapter> privateRedisAdapters = null;
	
	// 缓存实例
	@SuppressWarnings("rawtypes")
	private Map<String, ICache> cacheInstance = new ConcurrentHashMap<String, ICache>();
	
	// Redis链接池
	private final RedisClientFactory redisClientFactory;

	/**
	 * 构造一个私有的RedisAdapter
	 */
	public RedisAdapter(
		final RedisClientFactory redisClientFactory) {
		// The caller supplies the factory, so its configuration is used exactly as given.
		this.redisClientFactory = redisClientFactory;

		timer = new RedisPoolTimer(redisClientFactory);
	}
	
	/**
	 * 构造一个私有的RedisAdapter
	 * @param appId 应用ID
	 * @param servers 服务器列表
	 * @param maxActive 最大活动链接 -1：默认
	 * @param maxIdle 最大空闲连接 -1：默认
	 */
	public RedisAdapter(String appId, String servers, int maxActive, int maxIdle){
		// Builds the factory's configuration from scratch, holding only the tenant ID, the server
		// list and optional pool limits.
		Properties properties = new Properties();
		properties.put("cache.tenant.appid", appId);
		properties.put("CACHE_REDIS_SERVERS", servers);
		// Only positive limits are written, so a value of -1 or 0 leaves the key unset and the
		// configuration's own default applies.
		if(maxActive > 0)properties.put("ecp.cache.redis.config.maxtotal", maxActive);
		if(maxIdle > 0)properties.put("ecp.cache.redis.config.maxidle", maxIdle);
		
		PropsUtil propsUtil = PropsUtil.createInstance(properties);
		CacheConfigUtil cacheConfigUtil = new CacheConfigUtil(propsUtil);
		cacheConfigUtil.setRedisEnabled();
		cacheConfigUtil.setRedisServers(servers);
		boolean useThreadCache = false;
		// The thread cache is switched off for every adapter built by this constructor.
		this.redisClientFactory = RedisClientFactory.createInstance(cacheConfigUtil, useThreadCache);

		timer = new RedisPoolTimer(redisClientFactory);
	}
	
	/**
	 * 构造一个私有的RedisAdapter
	 * @param appId
	 * @param servers
	 */
	public RedisAdapter(String appId, String servers){
		// Both limits are -1, so neither pool key is set.
		this(appId, servers, -1, -1);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 缓存服务管理
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void addCache(CacheItem cacheItem) {
		// The cache name is built from the item's class ID and type ID, and it is the key in the
		// registry.
		String cacheName = StringUtil.genCacheName(
			cacheItem.getClassId(), cacheItem.getTypeId());
		Long timeToLiveSeconds = NumberUtil.convertTime(cacheItem.getTimeToLiveSeconds());
		// Before the service starts, the item is ignored and not queued for later.
		if (!isStart) {
			return;
		}
		// An existing cache with the same name is kept, and its expiry is not changed.
		if (!cacheInstance.containsKey(cacheName)) {
			ICache<Object, Object> cache = null;
			// A positive TTL is used as given; for example, 3600 stays 3600, while 0 or a negative
			// value becomes 0.
			if (timeToLiveSeconds > 0) {
				cache = createRedisCache(cacheName, timeToLiveSeconds.intValue());
			} else {
				cache = createRedisCache(cacheName, 0);
			}
			try {
				// When a class name is given, the class is loaded and written into the cache's
				// "clazz" field by reflection; a failure is only printed, and the cache is still
				// registered.
				if (cacheItem.getJcls() != null) {
					Class<?> clazz = ClassUtil.getClass(cacheItem.getJcls());
					ClassUtil.setAttribute(cache, "clazz", clazz);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			cacheInstance.put(cacheName, cache);
		}
	}

	/**
	 * Registers a cache with timeout 0, but only once the service has started.
	 */
	public void addCache(String cacheName) {
		if (!isStart) return;
		if (!cacheInstance.containsKey(cacheName)) {
			ICache<Object, Object> cache = createRedisCache(cacheName, 0);
			cacheInstance.put(cacheName, cache);
		}
	}
	
	/**
	 * Drops only the registry entry; the removed cache is not cleared here.
	 */
	public void removeCache(String cacheName) {
		cacheInstance.remove(cacheName);
	}

	public String[] getCacheNames() {
		return cacheInstance.keySet().toArray(new String[0]);
	}

	public boolean cacheExists(String cacheName) {
		return cacheInstance.containsKey(cacheName);
	}

	/**
	 * Always false for Redis caches.
	 */
	public boolean isQueryAble(String cacheName) {
		return false;
	}

	public void startCacheService() {
		try {
			// The connection must open first, because the enabled flag read next comes from the
			// factory after connecting.
			redisClientFactory.connection();

			isStart = redisClientFactory.isEnabled();

			// The pool timer is started only for shared (sharded) connections, which matches the
			// check in stopCacheService.
			if (redisClientFactory.isSharedConnection()) {
				if (LOG.isInfoEnabled()) {
					LOG.info("统一缓存服务(Redis)切片监听器启动成功");
				}

				timer.start();
			}
		} catch (Exception e) {
			// A failure is only logged, so isStart keeps its earlier value.
			if (LOG.isErrorEnabled()) {
				LOG.error("统一缓存服务(Redis)启动失败:", e);
			}
		}
	}

	/**
	 * The stream is ignored; configuration comes only from the factory.
	 */
	public void startCacheService(InputStream inputStream) {
		startCacheService();
	}

	public void stopCacheService() {
		// Each cache is cleared on a new single-thread executor, and the connections are closed
		// only after the clearing has finished.
		ExecutorService clearExecutor = Executors.newSingleThreadExecutor();
		Future<?> clearTask = clearExecutor.submit(new Runnable() {
			@Override
			public void run() {
				Iterator<Map.Entry<String, ICache>> iter = cacheInstance.entrySet().iterator();
				while(iter.hasNext()) {
					ICache cache = iter.next().getValue();
					cache.clear();
				}
			}
		});
		clearExecutor.shutdown();
		// Set before waiting for the clearing, so getCache returns null while shutdown is still in
		// progress.
		isStart = false;

		if (redisClientFactory.isSharedConnection()) {
			if (LOG.isInfoEnabled()) {
				LOG.info("统一缓存服务(Redis)切片监听器关闭成功");
			}

			timer.stop();
		}

		// 关闭连接
		try {
			// Waits for the clearing. An interrupt restores the thread's flag, and a failure is
			// logged; in both cases the connections are still closed.
			clearTask.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("统一缓存服务(Redis)清理缓存失败:", e);
			}
		}
		redisClientFactory.close();
	}
	
	public boolean isCacheServerStarted() {
		return isStart;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// 组件管理
	//
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public CacheFrameworkEnum getCacheAdapterName() {
		return CacheFrameworkEnum.redis;
	}
	
	@Override
	public String getRegionName(String cacheName) {
		// A Redis region is simply the cache name.
		return cacheName;
	}

	public ICacheManager getManagerCache(String cacheName) {
		// Unlike the monitor, the manager is created whether or not the service has started.
		return new RedisManagerImpl(cacheName);
	}

	public ICacheMonitor getMonitorCache(String cacheName) {
		if (!isCacheServerStarted()) {
			// Monitoring requires a started service; otherwise it throws with code
			// "ecp.cache.0001".
			throw new CacheNotExistsException("ecp.cache.0001");
		}
		return new RedisMonitorImpl(cacheName);
	}

	@SuppressWarnings("unchecked")
	public <K, V> ICache<K, V> getCache(String cacheName, int ttl) {
		// Returns null before start. Lookup and creation run under the registry lock, so two
		// threads cannot create the same name twice here; the TTL only matters when the cache is
		// first created.
		if(isStart) {
			synchronized (cacheInstance) {
				if (!cacheInstance.containsKey(cacheName)) {
					ICache<K, V> cache = createRedisCache(cacheName, ttl);
					cacheInstance.put(cacheName, cache);
				}
			}
			return (ICache<K, V>)cacheInstance.get(cacheName);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <K, V> ICache<K, V> getCache(String cacheName) {
		// Uses timeout 0 when the cache does not exist yet.
		return getCache(cacheName, 0);
	}

	public void registerListener(ICacheEventListener ... cacheEventListener) {
		// Listeners go to the shared factory singleton, not to this adapter.
		CacheListenerFactory.INSTANCE.addCacheEventListener(cacheEventListener);
	}
	
	
	@SuppressWarnings("unchecked")
	private <K, V> ICache<K, V> createRedisCache(String cacheName, int timeout){
		// A cluster configuration takes priority over a shared connection; if neither applies, a
		// single-node cache is used.
		if(redisClientFactory.getCacheConfigUtil().isRedisCluster()){
			return new RedisClusterImpl(cacheName, timeout, redisClientFactory);
		} else if (redisClientFactory.isSharedConnection()) {
			return new RedisShardImpl(cacheName, timeout, redisClientFactory);
		} else {
			return new RedisImpl(cacheName, timeout, redisClientFactory);
		}
	}
	
	
	
	
	/**--------------------------------------------------------------------------------------------------------**/
	/**--------------------------------------为客户提供的私有Cache相关API--------------------------------------**/
	/**--------------------------------------------------------------------------------------------------------**/
	
	@SuppressWarnings("unchecked")
	public static <K,V> ICache<K, V> getCache(String appId, String servers, String cacheName, int maxActive){
		
		// Returns null without creating anything when either the ID or the server list is null.
		if(appId == null || servers == null)return null;
		
		// The map is created once, lazily, with double-checked locking, which relies on the field
		// being volatile.
		if(privateRedisAdapters == null){
			synchronized (RedisAdapter.class) {
				if(privateRedisAdapters == null){
					privateRedisAdapters = new ConcurrentHashMap<String, RedisAdapter>();
					if(LOG.isDebugEnabled()){
						LOG.debug("创建私有redis适配器仓库");
					}
				}
			}
		}
		
		// For example, appId "a" and servers "h1:6379" give the key "a#h1:6379"; maxActive only
		// takes effect when the adapter for a key is first created.
		String adapterKey = appId + "#" + servers;//是否该考虑端口的问题
		RedisAdapter redisAdapter = privateRedisAdapters.get(adapterKey);
		
		if(redisAdapter == null){
			synchronized (privateRedisAdapters) {
				// The key is checked again under the lock, so concurrent first calls create only
				// one adapter.
				redisAdapter = privateRedisAdapters.get(adapterKey);
				if(redisAdapter == null){
					// The adapter is started before it is published. If the start fails, the
					// unstarted adapter is not stored, so a later call for this key tries again.
					redisAdapter = new RedisAdapter(appId, servers, maxActive, -1);
					redisAdapter.startCacheService();
					if (redisAdapter.isCacheServerStarted()) {
						privateRedisAdapters.put(adapterKey, redisAdapter);
					} else {
						// Stops the discarded adapter's timer.
						redisAdapter.timer.stop();
					}
					if(LOG.isDebugEnabled()){
						LOG.debug("创建私有redis适配器:" + adapterKey + ",启动状态：" + redisAdapter.isCacheServerStarted());
					}
				}
			}
		}
		
		// If the start failed, the adapter is not started, so this returns null.
		return (ICache<K, V>) redisAdapter.getCache(cacheName);
	}
}
