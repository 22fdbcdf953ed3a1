/*
 * Adapts the platform cache abstraction onto Ehcache, keeping the shared CacheManager in
 * EhcacheFactory.INSTANCE. startCacheService builds a Configuration with a disk store and, when
 * clustering is on, a peer provider, then hands it to the factory; only after that succeeds does
 * isStart become true. While the flag is false, most other methods do nothing or return null,
 * false or a fallback. addCache(CacheItem) turns an item into a CacheConfiguration step by step
 * and attaches an EhcacheEventListener, which forwards events to listeners registered through
 * registerListener. getCache hands out wrappers by name, with a HashMapImpl fallback and one
 * shared thread cache for "ThreadCache".
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.cache.CacheEvictionPolicyEnum;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.CacheReplicateEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.exception.CacheNotExistsException;
import com.syrotro.ecp.service.cache.impl.map.HashMapImpl;
import com.syrotro.ecp.service.cache.listener.CacheListenerFactory;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.NumberUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import net.sf.ehcache.Cache;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.CacheConfiguration.BootstrapCacheLoaderFactoryConfiguration;
import net.sf.ehcache.config.CacheConfiguration.CacheEventListenerFactoryConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.config.FactoryConfiguration;
import net.sf.ehcache.distribution.RMICacheManagerPeerListenerFactory;
import net.sf.ehcache.distribution.RMICacheReplicatorFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EhcacheAdapter extends CacheAdapter {

	private static final Logger LOG = LoggerFactory.getLogger(EhcacheAdapter.class); 

	/**
	 * Volatile so other threads calling the guard methods see start and stop; it is set only after
	 * createCacheManager returns and cleared only after removeCacheManager returns.
	 */
	private volatile boolean isStart = false;
	private CacheConfigUtil cacheConfigUtil;
	/**
	 * Created lazily by getThreadCache and then reused for every "ThreadCache" request;
	 * stopCacheService does not reset it.
	 */
	private EhcacheThreadImpl threadCacheImpl;

	public EhcacheAdapter(CacheConfigUtil cacheConfigUtil) {
		this.cacheConfigUtil = cacheConfigUtil;
	}

	/**
	 * 生成缓存配置对象
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void addCache(CacheItem cacheItem) {
		// Before a successful startCacheService the item is dropped without any log.
		if(!this.isCacheServerStarted()) { 
			return ;
		} 
		// The same class id and type id always give the same name, so a second item with that pair
		// hits the duplicate check below.
		String cacheName = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());
		if(EhcacheFactory.INSTANCE.getCacheManager().cacheExists(cacheName)) {
			// A duplicate name is only logged, and the item is skipped so the existing cache stays.
			if(LOG.isErrorEnabled()) LOG.error(new StringBuffer("缓存扩展点名称有重复!").
					append("请更改配置! ").append("类型名称[").append(StringUtil.viewFormat(cacheItem.getClassId())).append("];").
					append("类别名称[").append(StringUtil.viewFormat(cacheItem.getTypeId())).append("]").toString());
			return ;
		}
		// createMemoryConfig creates the configuration object; every later step only mutates it,
		// so it must run first.
		CacheConfiguration config = this.createMemoryConfig(cacheItem,cacheName);
		createDiskConfig(cacheItem,config);

		config.setEternal(StringUtil.getBoolean(cacheItem.getEternal()));

		createTimeConfig(cacheItem,config);

		String transactionMode = cacheItem.getTransactionalMode();

		// 将实现JAVA机制缓存描述项进行同步管理处理
		if(cacheConfigUtil.isEhcacheReplicate() && !"ThreadCache".equals(cacheItem.getClassId())) {
			createClusterConfig(cacheItem,config);
		}

		// An empty transaction mode leaves Ehcache's default untouched.
		if(StringUtil.isNotEmptyString(transactionMode)) config.setTransactionalMode(transactionMode);

		this.createEvcitionPolicy(config,cacheItem);

		// The listener is registered before the cache joins the manager, so events from the
		// cache's first use are forwarded.
		Cache cache = new Cache(config);
		// 增加监听器
		cache.getCacheEventNotificationService().registerListener(new EhcacheEventListener());

		EhcacheFactory.INSTANCE.getCacheManager().addCache(cache);
	}
	/**
	 * 创建缓存时间
	 * @param cacheItem 缓存配置对象
	 * @param config 缓存配置对象
	 */
	private void createTimeConfig(CacheItem cacheItem,CacheConfiguration config) {
		// Both values go through NumberUtil.convertTime and are passed to setters that take
		// seconds; addCache(String) supplies strings such as "1d" and "1h" here.
		long timeToIdleSeconds = NumberUtil.convertTime(cacheItem.getTimeToIdleSeconds());
		long timeToLiveSeconds = NumberUtil.convertTime(cacheItem.getTimeToLiveSeconds());

		config.setTimeToIdleSeconds(timeToIdleSeconds);
		config.setTimeToLiveSeconds(timeToLiveSeconds);
	}


	/**
	 * 创建内存管理配置
	 * @param cacheItem 缓存配置对象
	 * @param cacheName 缓存名称
	 * @return CacheConfiguration 缓存配置对象
	 */
	private CacheConfiguration createMemoryConfig(CacheItem cacheItem,String cacheName){
		// A byte limit, when given, takes precedence over the element count. Example: 50000
		// elements with no byte limit and replicatePut false are capped to 10000; with
		// replicatePut true the 50000 is kept and only logged.
		int maxElementsInMemory = cacheItem.getMaxElementsInMemory();
		String maxBytesInMemory = cacheItem.getMaxBytesInMemory() ;

		CacheConfiguration config = null;
		if(StringUtil.isEmptyString(maxBytesInMemory)) {
			if(maxElementsInMemory > 10000) {
				// 最大个数超过10000个时:集群间全量同步则仅提示并沿用配置,否则强制使用10000个.
				if(StringUtil.getBoolean(cacheItem.getReplicatePut())){
					if(LOG.isInfoEnabled()) LOG.info(new StringBuilder().append("缓存仓库[").append(cacheName)
							.append("]配置了缓存存放内存最大个数为[").append(maxElementsInMemory).append("],").append("大于").append(10000)
							.append("个,并且集群间需全量同步数据,请设计人员关注该配置是否合理.").toString());
					config = new CacheConfiguration(cacheName,maxElementsInMemory);
				}else{
					if(LOG.isInfoEnabled()) LOG.info(new StringBuilder().append("缓存仓库[").append(cacheName)
							.append("]配置了缓存存放内存最大个数为[").append(maxElementsInMemory).append("],").append("大于").append(10000)
							.append("个,平台强制使用默认配置最大").append(10000).append("个.").toString());
					//强制使用最大缓存个数为10000
					config = new CacheConfiguration(cacheName,10000);
				}
			} else {
				config = new CacheConfiguration(cacheName,maxElementsInMemory);
			}
		} else {
			// The entry count is passed as 0 so that only the heap byte limit bounds memory. A
			// byte size above CacheConstants.DEFAULT_MAX_BYTES_INMEMORY (logged as 20M) is kept
			// when replicatePut is true and replaced by "20M" otherwise.
			config = new CacheConfiguration(cacheName,0);
			// 内存最大字节数超过20M时的处理
			if(NumberUtil.convertSize(maxBytesInMemory) > CacheConstants.DEFAULT_MAX_BYTES_INMEMORY) {
				if(StringUtil.getBoolean(cacheItem.getReplicatePut())) {
					if(LOG.isInfoEnabled()) LOG.info(new StringBuilder().append("缓存仓库[").append(cacheName)
							.append("]配置了缓存存放内存最大字节数为[").append(maxBytesInMemory).append("],").append("大于").append("20M")
							.append(",并且集群间需全量同步数据,请设计人员关注该配置是否合理.").toString());
					config.setMaxBytesLocalHeap(maxBytesInMemory) ;
				}else{
					if(LOG.isInfoEnabled()) LOG.info(new StringBuilder().append("缓存仓库[").append(cacheName)
							.append("]配置了缓存存放内存最大字节数为[").append(maxBytesInMemory).append("],").append("大于").append("20M")
							.append(",平台强制使用默认配置最大").append("20M").toString());
					config.setMaxBytesLocalHeap("20M");
				}
			}else{
				config.setMaxBytesLocalHeap(maxBytesInMemory);
			}
		}
		return config;
	}

	/**
	 * 设置磁盘管理
	 * @param cacheItem 缓存配置对象
	 * @param config 缓存配置对象
	 */
	private void createDiskConfig(CacheItem cacheItem,CacheConfiguration config) {
		// A positive disk element count, for example 500, only produces a log line and nothing is
		// set; a count of 0 or less is applied as the entry limit. When a byte size is given, a
		// size above zero is likewise only logged, while a size converting to zero or less sets
		// the entry limit to 0 and applies the byte string.
		String maxBytesInDisk = cacheItem.getMaxBytesOnDisk() ;
		int maxElementsOnDisk = cacheItem.getMaxElementsOnDisk() ;
		if(StringUtil.isEmptyString(maxBytesInDisk)) {
			if(maxElementsOnDisk > 0) {
				if(LOG.isInfoEnabled()){
					LOG.info("缓存仓库[" + config.getName() + "]配置了缓存存放磁盘最大个数为[" 
							+ maxElementsOnDisk + "],"+ "平台忽略该配置.");
				}
			}else{
				config.setMaxEntriesLocalDisk(maxElementsOnDisk);
			}
		}else {
			if(NumberUtil.convertSize(maxBytesInDisk) > 0) {
				if(LOG.isInfoEnabled()){
					LOG.info("缓存仓库[" + config.getName() + "]配置了缓存存放磁盘最大字节数为[" 
							+ maxBytesInDisk + "],"+ "平台忽略该配置.") ;
				}
			}else{
				config.setMaxEntriesLocalDisk(0) ;
				config.setMaxBytesLocalDisk(maxBytesInDisk);
			}
		}
	}

	/**
	 * 缓存逐出策略
	 * @param config 缓存配置对象
	 * @param cacheItem 缓存配置对象
	 */
	private void createEvcitionPolicy(CacheConfiguration config,CacheItem cacheItem) {
		// The match ignores case through toUpperCase, so "lfu" selects LFU. A null value selects
		// LRU, and any other value sets nothing, leaving Ehcache's own default.
		String evcitionPolicy = cacheItem.getEvcitionPolicy();
		if(StringUtil.isNull(evcitionPolicy)){
			config.setMemoryStoreEvictionPolicy(CacheEvictionPolicyEnum.LRU.name());
		}else if(CacheEvictionPolicyEnum.LRU.name().equals(evcitionPolicy.toUpperCase())){
			config.setMemoryStoreEvictionPolicy(CacheEvictionPolicyEnum.LRU.name());
		}else if(CacheEvictionPolicyEnum.LFU.name().equals(evcitionPolicy.toUpperCase())) {
			config.setMemoryStoreEvictionPolicy(CacheEvictionPolicyEnum.LFU.name());
		}else if(CacheEvictionPolicyEnum.FIFO.name().equals(evcitionPolicy.toUpperCase())) {
			config.setMemoryStoreEvictionPolicy(CacheEvictionPolicyEnum.FIFO.name());
		}//暂只支持三种evictionPolicy,默认LRU
	}

	/**
	 * 创建缓存的集群配置
	 * @param cacheItem 缓存配置对象
	 * @param config 缓存配置对象
	 */
	private void createClusterConfig(CacheItem cacheItem,CacheConfiguration config) {
		// Without a cluster type the cache gets no replication at all. For JMS or JGroups, when
		// the replicator class cannot be loaded the method returns before adding any listener. RMI
		// and JGroups also add a bootstrap loader that fills the cache from peers asynchronously.
		String replicateMode = cacheConfigUtil.getEhcacheClusterType();
		if(StringUtil.isNull(replicateMode)) return;

		CacheEventListenerFactoryConfiguration eventConfig = new CacheEventListenerFactoryConfiguration();
		BootstrapCacheLoaderFactoryConfiguration bootstrapCacheLoader = null ;

		if(CacheReplicateEnum.RMI.name().equals(replicateMode.toUpperCase())) {
			eventConfig.setClass(RMICacheReplicatorFactory.class.getName());
			bootstrapCacheLoader = new BootstrapCacheLoaderFactoryConfiguration();
			bootstrapCacheLoader.setClass("net.sf.ehcache.distribution.RMIBootstrapCacheLoaderFactory");
			bootstrapCacheLoader.setProperties("bootstrapAsynchronously=true,maximumChunkSizeBytes=5000000");
			bootstrapCacheLoader.setPropertySeparator(",");
			config.addBootstrapCacheLoaderFactory(bootstrapCacheLoader);
		} else if(CacheReplicateEnum.JMS.name().equals(replicateMode.toUpperCase())){
			try {
				Class.forName("net.sf.ehcache.distribution.jms.JMSCacheReplicatorFactory");
			} catch (ClassNotFoundException e) {
				return;
			}
			eventConfig.setClass("net.sf.ehcache.distribution.jms.JMSCacheReplicatorFactory");
		} else if(CacheReplicateEnum.JGROUPS.name().equals(replicateMode.toUpperCase())) {
			try {
				Class.forName("net.sf.ehcache.distribution.jgroups.JGroupsCacheReplicatorFactory");
			} catch (ClassNotFoundException e) {
				return;
			}
			eventConfig.setClass("net.sf.ehcache.distribution.jgroups.JGroupsCacheReplicatorFactory");
			bootstrapCacheLoader = new BootstrapCacheLoaderFactoryConfiguration();
			bootstrapCacheLoader.setClass("net.sf.ehcache.distribution.jgroups.JGroupsBootstrapCacheLoaderFactory");
			bootstrapCacheLoader.setProperties("bootstrapAsynchronously=true,maximumChunkSizeBytes=5000000");
			bootstrapCacheLoader.setPropertySeparator(",");
			config.addBootstrapCacheLoaderFactory(bootstrapCacheLoader);
		}

		StringBuilder sb = new StringBuilder();
		// Puts and updates are not replicated unless configured, while removals are replicated
		// unless configured false. With nothing set this builds
		// "replicatePuts=false,replicateUpdatesViaCopy=false,replicateRemovals=true,replicateAsynchronously=true".
		sb.append("replicatePuts=").append(StringUtil.getBoolean(cacheItem.getReplicatePut(),false));
		sb.append(",replicateUpdatesViaCopy=").append(StringUtil.getBoolean(cacheItem.getReplicateUpdate(),false));
		sb.append(",replicateRemovals=").append(StringUtil.getBoolean(cacheItem.getReplicateRemove(),true));
		sb.append(",replicateAsynchronously=true");
		eventConfig.setProperties(sb.toString());
		// The separator must match the "," used to join the properties above.
		eventConfig.setPropertySeparator(",");

		config.addCacheEventListenerFactory(eventConfig);
	}

	/**
	 * 移除指定名称的缓存语义域,移除指定名称的缓存语义域.
	 * @param cacheName
	 */
	public void removeCache(String cacheName) {
		if(this.isCacheServerStarted()) {
			EhcacheFactory.INSTANCE.getCacheManager().removeCache(cacheName);
		}
	}

	/**
	 * 获取所有缓存语义域名称.
	 * @return String[] 缓存语义域名称
	 */
	public String[] getCacheNames() {
		// Returns null, not an empty array, while the service is stopped.
		if(this.isCacheServerStarted()) return EhcacheFactory.INSTANCE.getCacheManager().getCacheNames();
		return null;
	}

	/**
	 * 判断该语义域缓存是否存在.
	 * @param cacheName 缓存语义域
	 * @return boolean是否存在
	 */
	public boolean cacheExists(String cacheName) {
		// Any Throwable from the manager counts as "not existing", so callers such as getCache
		// fall back instead of failing.
		try {
			if(!this.isCacheServerStarted()) return false;
			return EhcacheFactory.INSTANCE.getCacheManager().cacheExists(cacheName);
		} catch (Throwable ex) {
			return false;
		}
	}

	public void startCacheService() {
		// The context class loader is switched to Ehcache's loader while the manager is created
		// and restored in finally, even when creation throws. A second call after a successful
		// start does nothing.
		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		try {
			if(!this.isCacheServerStarted()) {
				Thread.currentThread().setContextClassLoader(Cache.class.getClassLoader());
				EhcacheFactory.INSTANCE.createCacheManager(this.genConfiguration());
				this.isStart = true;
			}
		} catch ( Throwable ex ) {
			// On failure the error is only logged, and the adapter then behaves as stopped.
			this.isStart = false ;
			if ( LOG.isErrorEnabled() ) {
				LOG.error("启动EHCACHE缓存服务失败:" , ex);
			}
		} finally {
			Thread.currentThread().setContextClassLoader(oldLoader);
		}
	}

	protected Configuration genConfiguration() {
		Configuration config = new Configuration();
		config.setUpdateCheck(false);

		String diskStorePath = cacheConfigUtil.getEhcacheDiskStorePath();
		config.setDynamicConfig(true);
		config.diskStore(new DiskStoreConfiguration().path(diskStorePath)) ;

		// Provider class and properties are looked up from cacheConfigUtil by cluster type. RMI
		// also needs a peer listener, JMS splits its properties on ";" and JGroups on "::". When
		// the JMS or JGroups replicator class is missing, flag stays false and no provider is
		// added, just as createClusterConfig then skips those caches.
		if ( cacheConfigUtil.isEhcacheReplicate() ) {
			String clusterType = cacheConfigUtil.getEhcacheClusterType();
			String clusterClass = cacheConfigUtil.getEhcacheClusterClass(clusterType);
			String clusterProperty = cacheConfigUtil.getEhcacheClusterProperty(clusterType);

			FactoryConfiguration peerProviderFactory = new FactoryConfiguration().className(clusterClass).properties(clusterProperty);

			boolean flag = true;
			if ( CacheReplicateEnum.RMI.name().equalsIgnoreCase(clusterType) ) {
				String listenerClass = RMICacheManagerPeerListenerFactory.class.getName() ;
				FactoryConfiguration peerListenerFactory = new FactoryConfiguration().className(listenerClass);
				config.addCacheManagerPeerListenerFactory(peerListenerFactory);
			} else if ( CacheReplicateEnum.JMS.name().equalsIgnoreCase(clusterType)){
				try{
					Class.forName("net.sf.ehcache.distribution.jms.JMSCacheReplicatorFactory");
				}catch(Exception e){
					flag = false ;
				}
				peerProviderFactory.setPropertySeparator(";");
			} else if ( CacheReplicateEnum.JGROUPS.name().equalsIgnoreCase(clusterType) ){
				try{
					Class.forName("net.sf.ehcache.distribution.jgroups.JGroupsCacheReplicatorFactory");
				}catch(Exception e){
					flag = false ;
				}
				peerProviderFactory.setPropertySeparator("::");
			}
			if(flag){
				config.addCacheManagerPeerProviderFactory(peerProviderFactory);
			}
		}

		return config ;
	}

	/**
	 * 在系统执行停止时调用
	 */
	public void stopCacheService () {
		// If removeCacheManager throws, isStart stays true and the failure is only logged.
		try {
			if(this.isCacheServerStarted()) {
				EhcacheFactory.INSTANCE.removeCacheManager();
				isStart = false ;
			}
		} catch ( Throwable ex ) {
			if ( LOG.isErrorEnabled() ) {
				LOG.error("统一缓存服务EHCACHE停止失败" , ex);
			}
		}
	}
	/**
	 * 是否启动缓存管理器成功,为true,则表示启动成功.
	 * @return java.lang.boolean
	 */
	public boolean isCacheServerStarted() {return isStart; }

	/**
	 * 缓存不存在时,按默认配置创建该缓存
	 * @param cacheName
	 */
	public void addCache(String cacheName) {
		// The default cache is not eternal, lives one day, idles out after one hour and holds
		// 10000 elements; the name is used as class id and the type id is left unset. When the
		// service is not started, cacheExists is false, but the delegated addCache then drops the
		// item.
		if(!this.cacheExists(cacheName)) {
			CacheItem cacheConfig = new CacheItem();
			cacheConfig.setClassId(cacheName);
			cacheConfig.setEternal("false");
			cacheConfig.setTimeToLiveSeconds("1d");
			cacheConfig.setTimeToIdleSeconds("1h");
			cacheConfig.setMaxElementsInMemory(10000);
			this.addCache(cacheConfig);
		}
	}
	@Override
	public CacheFrameworkEnum getCacheAdapterName() {
		return CacheFrameworkEnum.ehcache;
	}
	@Override
	public String getRegionName(String cacheName) {
		// While started, returns the name the manager holds for the cache; while stopped, it
		// echoes the argument.
		if(this.isCacheServerStarted()) return EhcacheFactory.INSTANCE.getCacheManager().getCache(cacheName).getName();
		return cacheName;
	}
	public ICacheManager getManagerCache(String cacheName) {
		// Throws both for an unknown name and for a stopped service, because cacheExists returns
		// false in both cases.
		if(!this.cacheExists(cacheName)) { throw new CacheNotExistsException("ecp.cache.0001"); }
		return new EhcacheManagerImpl(cacheName);
	}
	public ICacheMonitor getMonitorCache(String cacheName) {
		if(!this.cacheExists(cacheName)) { throw new CacheNotExistsException("ecp.cache.0001"); }
		return new EhcacheMonitorImpl(cacheName);
	}
	@SuppressWarnings("unchecked")
	public <K, V> ICache<K, V> getCache(String cacheName) {
		// Callers always get a usable ICache: a stopped service or an unconfigured name yields a
		// HashMapImpl under that name.
		if(!this.cacheExists(cacheName)) {
			if(LOG.isDebugEnabled()) LOG.debug("缓存仓库未配置扩展点或者缓存服务器已经停止,返回默认HashMap实现!");
			return new HashMapImpl<K,V>(cacheName);
		}
		// The existence check runs first, so the shared thread cache is returned only when a cache
		// named "ThreadCache" exists in the manager.
		if("ThreadCache".equals(cacheName)) return this.getThreadCache();
		return new EhcacheImpl<K,V>(cacheName);
	}
	
	@SuppressWarnings("unchecked")
	protected <K, V> ICache<K, V> getThreadCache() {
		// Lazy creation without synchronization; after the first call the same instance is
		// returned.
		if(threadCacheImpl == null) threadCacheImpl = new EhcacheThreadImpl<K,V>();
		return threadCacheImpl;
	}
	public void registerListener(ICacheEventListener... listener) {
		// The listeners are stored in CacheListenerFactory, where EhcacheEventListener looks them
		// up by cache name on every event.
		CacheListenerFactory.INSTANCE.addCacheEventListener(listener);
	}
}
