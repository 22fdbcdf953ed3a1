/*
 * Routes cache operations to one of several cache adapters held in a static map keyed by framework
 * name. Before startCacheService runs init, and again after stopCacheService, the volatile initing
 * flag gates most methods. While it is set, adapter lookups fall back to the HashMap adapter;
 * additions, removals and listener registration are skipped; and getters return null, false or an
 * empty array. Name-based calls go through getCacheAdapter(String), which picks the first of
 * Ehcache, Redis and cloud cache that reports owning the name. Start and stop fan out to every
 * registered adapter.
 */
package com.syrotro.ecp.service.cache.manager;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.impl.cloudcache.CloudCacheAdapter;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheAdapter;
import com.syrotro.ecp.service.cache.impl.map.HashMapAdapter;
import com.syrotro.ecp.service.cache.impl.redis.RedisAdapter;
import com.syrotro.ecp.service.cache.impl.redis.RedisClientFactory;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.CloudCacheConfigUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统一缓存服务管理<br>
 * <p>注意：该类所有方法都在执行前判断服务是否已经启动，否则所有方法直接退出即可<br>
 * <p>系统延迟启动，先将缓存实现切换到HashMap，在业务系统启动时候启动该服务，具备高可用性。<br>
 * 
 */
public final class CacheServiceManager {

	/**
	 * 适配器容器
	 */
	private static final Map<String, CacheAdapter> ADAPTERS = new HashMap<String, CacheAdapter>();

	
	/**
	 * 默认实例
	 */
	public static final CacheServiceManager INSTANCE = new CacheServiceManager();
	
	private static final Logger LOG = LoggerFactory.getLogger(CacheServiceManager.class);
	
	/**
	 * 初始化
	 */
	private volatile boolean initing = true;
	
	/**
	 * The HashMap adapter is registered when the class loads, so it can serve as the fallback
	 * store before init has run; init does not replace it.
	 */
	static
	{
		ADAPTERS.put(CacheFrameworkEnum.hashmap.name(), new HashMapAdapter());
	}
	/**
	 * Registers the Ehcache, Redis and cloud cache adapters, overwriting earlier instances under
	 * the same keys, so a start after stopCacheService gets fresh adapters.
	 */
	private void init()
	{
		CacheConfigUtil cacheConfigUtil = new CacheConfigUtil();
		ADAPTERS.put(CacheFrameworkEnum.ehcache.name(), new EhcacheAdapter(cacheConfigUtil));
		ADAPTERS.put(CacheFrameworkEnum.redis.name(), new RedisAdapter(RedisClientFactory.getDefaultInstance()));
		ADAPTERS.put(CacheFrameworkEnum.cloudcache.name(), new CloudCacheAdapter());
		// Cleared only after all three puts; if a constructor above throws, the flag stays true
		// and callers keep getting the HashMap fallback.
		initing = false;
	}

	private CacheServiceManager()
	{
		
	}

	/**
	 * 添加云缓存
	 * @param cacheItem
	 */
	private void addCloudCacheItem(CacheItem cacheItem) {
		if(this.initing)
		{
			return;
		}
		// The cloud configuration is looked up by a store name built from the item's class id and
		// type id.
		String cacheStore = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());
		
		// Without a usable cloud configuration for that store, the item goes to the alternative
		// adapter supplied by CloudCacheConfigUtil instead of the cloud cache adapter.
		if(!CloudCacheConfigUtil.isConfigWell(cacheStore))//没配置，使用备用缓存
		{
			if(LOG.isWarnEnabled())
			{
				LOG.warn("未找到云缓存扩展点" + cacheStore + "的云服务配置，自动降级为替代缓存实现：" + CloudCacheConfigUtil.getAlternativeAdapter().getCacheAdapterName());
			}
			CloudCacheConfigUtil.getAlternativeAdapter().addCache(cacheItem);
		}
		else
		{
			getCacheAdapter(CacheFrameworkEnum.cloudcache).addCache(cacheItem);
		}
	}
	/**
	 * 获得缓存适配器
	 * @param cacheName
	 * @return
	 */
	public CacheAdapter getCacheAdapter(String cacheName)
	{
		CacheAdapter adapter;
		// Before start every name resolves to the HashMap adapter, even names that another
		// framework will own later.
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，use hashmap as store, cacheName=" + cacheName);
			}
			return ADAPTERS.get(CacheFrameworkEnum.hashmap.toString());
		}
		// 依次查找Ehcache、Redis、云缓存，都未注册时使用HashMap
		if(null != getCacheAdapter(CacheFrameworkEnum.ehcache) && getCacheAdapter(CacheFrameworkEnum.ehcache).cacheExists(cacheName))
		{
			// Checked in the order Ehcache, Redis, cloud cache, and the first adapter whose
			// cacheExists is true wins, so a name known to both Ehcache and Redis resolves to
			// Ehcache; the null checks cover frameworks removed through removeAdapter.
			adapter = ADAPTERS.get(CacheFrameworkEnum.ehcache.name());
		}
		else if(null != getCacheAdapter(CacheFrameworkEnum.redis) && getCacheAdapter(CacheFrameworkEnum.redis).cacheExists(cacheName))
		{
			 adapter = ADAPTERS.get(CacheFrameworkEnum.redis.name());
		}
		else if(null != getCacheAdapter(CacheFrameworkEnum.cloudcache) && getCacheAdapter(CacheFrameworkEnum.cloudcache).cacheExists(cacheName))
		{
			 adapter = ADAPTERS.get(CacheFrameworkEnum.cloudcache.name());
		}
		else 
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("扩展点未注册该缓存!" + cacheName + ",返回默认HashMap实现!");
			}
			// Names no adapter claims end up in the HashMap store, as do names whose framework was
			// removed from the map.
			adapter = ADAPTERS.get(CacheFrameworkEnum.hashmap.name());
		}
		return adapter;
	}
	/**
	 * 获得缓存适配器
	 * @param adapterEnum
	 * @return
	 */
	public CacheAdapter getCacheAdapter(CacheFrameworkEnum adapterEnum)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，use hashmap as store, adapterEnum=" + adapterEnum);
			}
			return ADAPTERS.get(CacheFrameworkEnum.hashmap.toString());
		}
		// Returns null when no adapter is registered under that framework's name, for example
		// after removeAdapter.
		return ADAPTERS.get(adapterEnum.name());
	}
	
	/**
	 * 添加缓存适配器
	 * @param cacheAdapter
	 */
	public void addAdapter(CacheAdapter cacheAdapter)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled() && null != cacheAdapter)
			{
				LOG.debug("cache framework not start，addAdapter failed, cacheAdapter = " + cacheAdapter.getClass().getName());
			}
			return;
		}
		// Keyed by the adapter's own framework name, so adding a second adapter for the same
		// framework replaces the first; a replacement for Ehcache, Redis or cloud cache is
		// overwritten again by init after a stop and start.
		ADAPTERS.put(cacheAdapter.getCacheAdapterName().name(), cacheAdapter);
	}
	/**
	 * 移除缓存适配器
	 * @param cacheAdapter
	 */
	public void removeAdapter(CacheAdapter cacheAdapter)
	{
		if(this.initing)
		{
			return;
		}
		// Removes whatever adapter is registered under that framework's name, which need not be
		// the instance passed in.
		ADAPTERS.remove(cacheAdapter.getCacheAdapterName().name());
	}
	/**
	 * 注册缓存事件监听器,支持多个监听器
	 * @param cacheEventListener
	 */
	public void registerListener(ICacheEventListener... cacheEventListener)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，registerListener failed");
			}
			return;
		}
		for (ICacheEventListener listener : cacheEventListener) {
			// Each listener goes to the adapter that owns its cache name, so a listener for an
			// unregistered name is attached to the HashMap adapter.
			getCacheAdapter(listener.getCacheName()).registerListener(listener);
		}
	}
	/**
	 * 添加默认缓存
	 * @param cacheName
	 */
	public void addDefaultCache(String cacheName)
	{
		// No start check here: before start getCacheAdapter(ehcache) returns the HashMap adapter,
		// so the cache is created there.
		getCacheAdapter(CacheFrameworkEnum.ehcache).addCache(cacheName);
	}
	/**
	 * 添加缓存
	 * @param cacheItem
	 */
	public void addCache(CacheItem cacheItem)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				if(null != cacheItem)
				{
					LOG.debug("cache framework not start，addCache failed, cacheItem=" + cacheItem.getClassId() + "," 
				        + cacheItem.getTypeId());
				}
			}
			return;
		}
		// Dispatches on the item's cache type string compared with the enum names; a null or
		// unrecognised type falls through to the HashMap adapter.
		if(CacheFrameworkEnum.ehcache.name().equals(cacheItem.getCacheType()))
		{
		    getCacheAdapter(CacheFrameworkEnum.ehcache).addCache(cacheItem);
		}
		else if(CacheFrameworkEnum.redis.name().equals(cacheItem.getCacheType()))
		{
			getCacheAdapter(CacheFrameworkEnum.redis).addCache(cacheItem);
		}
		else if(CacheFrameworkEnum.cloudcache.name().equals(cacheItem.getCacheType()))
		{
			// Cloud items take a separate path so that a store without cloud configuration can
			// degrade to the alternative adapter.
			addCloudCacheItem(cacheItem);
		}
		else if(CacheFrameworkEnum.mongodb.name().equals(cacheItem.getCacheType()))
		{
			getCacheAdapter(CacheFrameworkEnum.mongodb).addCache(cacheItem);
		}
		else if(CacheFrameworkEnum.hashmap.name().equals(cacheItem.getCacheType()))
		{
			getCacheAdapter(CacheFrameworkEnum.hashmap).addCache(cacheItem);
		}
		else 
		{
			getCacheAdapter(CacheFrameworkEnum.hashmap).addCache(cacheItem);
		}
	}
	/**
	 * 获得缓存监视器
	 * @param cacheName
	 * @return
	 */
	public ICacheMonitor getMonitorCache(String cacheName)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，getMonitorCache failed, cacheName=" + cacheName);
			}
			// Unlike getCacheAdapter, these getters return null before start instead of using the
			// HashMap store, so callers must handle null.
			return null;
		}
		return getCacheAdapter(cacheName).getMonitorCache(cacheName);
	}
	/**
	 * 获得缓存管理器
	 * @param cacheName
	 * @return
	 */
	public ICacheManager getManagerCache(String cacheName)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，getManagerCache failed, cacheName=" + cacheName);
			}
			return null;
		}
		return getCacheAdapter(cacheName).getManagerCache(cacheName);
	}
	/**
	 * 获得缓存实例
	 * @param cacheName
	 * @return
	 */
	public <K, V> ICache<K, V> getCache(String cacheName)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，getCache failed, cacheName=" + cacheName);
			}
			return null;
		}
		return getCacheAdapter(cacheName).getCache(cacheName);
	}
	
	/**
	 * 移除缓存
	 * @param cacheName
	 */
	public void removeCache(String cacheName)
	{
		if(this.initing)
		{
			return;
		}
		getCacheAdapter(cacheName).removeCache(cacheName);
	}
	
	/**
	 * 获得所有缓存
	 * @return
	 */
	public String[] getCacheNames()
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，getCacheNames failed");
			}
			return new String[0];
		}
		Set<String> set = new HashSet<String>();
		// Collects names from every registered adapter into a set, so a name held by several
		// adapters appears once, and the order of the result is unspecified.
		Iterator<Map.Entry<String, CacheAdapter>> iter = ADAPTERS.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String,CacheAdapter> entry = iter.next();
			String[] keys = entry.getValue().getCacheNames();
			if(null != keys && keys.length > 0)
			{
				for (String key : keys) {
					set.add(key);
				}
			}
		}
		return set.toArray(new String[0]);
	}
	
	/**
	 * 缓存名是否存在
	 * @param cacheName
	 * @return
	 */
	public boolean cacheExists(String cacheName)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，cacheExists faild. cacheName=" + cacheName);
			}
			return false;
		}
		// A name that no adapter claims is checked against the HashMap adapter.
		return getCacheAdapter(cacheName).cacheExists(cacheName);
	}
	
	/**
	 * 启动缓存服务，未初始化时先注册各缓存适配器
	 */
	public void startCacheService()
	{
		try
		{
			// init runs only on the first start or after a stop; a repeated start without a stop
			// just calls startCacheService on the existing adapters again.
			if(this.initing)
			{
				init();
			}
			Iterator<CacheAdapter> iter = ADAPTERS.values().iterator();
			while(iter.hasNext())
			{
				// Adapters start in HashMap iteration order; a Throwable from one ends the loop,
				// so the remaining adapters are not started, and the error is only logged.
				iter.next().startCacheService();
			}
		}
		catch(Throwable e)
		{
			LOG.error("统一缓存服务启动失败", e);
		}
	}
	
	/**
	 * 关闭服务
	 */
	public void stopCacheService()
	{
		try
		{
			Iterator<CacheAdapter> iter = ADAPTERS.values().iterator();
			while(iter.hasNext())
			{
				iter.next().stopCacheService();
			}
		}
		catch(Throwable e)
		{
			LOG.error("统一缓存服务关闭失败", e);
		}
		// Set even when an adapter failed to stop, so every gated method falls back until the next
		// start.
		this.initing = true;
		
	}
	
	/**
	 * 是否缓存服务已启动
	 * @return
	 */
	public boolean isCacheServerStarted()
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start，isCacheServerStarted=false");
			}
			return false;
		}
		boolean started = true;
		for(CacheAdapter cacheAdapterTemp : ADAPTERS.values())
		{
			// True only if every registered adapter reports started; the && short-circuits, so
			// once one reports false the rest are not asked.
			started = started && cacheAdapterTemp.isCacheServerStarted();
		}
		return started;
	}
	
	/**
	 * 是否缓存服务已启动
	 * @return
	 */
	public boolean isCacheServerStarted(String cacheName)
	{
		if(this.initing)
		{
			if(LOG.isDebugEnabled())
			{
				LOG.debug("cache framework not start， isCacheServerStarted=false, cacheName=" + cacheName);
			}
			return false;
		}
		// Asks only the adapter that owns the name, which is the HashMap adapter for unknown
		// names.
		return getCacheAdapter(cacheName).isCacheServerStarted();
	}
	
}
