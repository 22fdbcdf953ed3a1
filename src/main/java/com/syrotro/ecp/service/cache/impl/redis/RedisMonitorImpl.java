/*
 * Reports statistics for one named Redis-backed cache by delegating to the monitor owned by the
 * cache that CacheServiceManager's redis adapter holds under that name. The monitor is looked up
 * on first use and then kept. While the lookup finds nothing, each call repeats it. Hits, misses,
 * puts, updates, removals and average get time come from that monitor. In-memory, on-disk and
 * off-heap figures are not tracked and return 0 after an info log, while object counts bypass the
 * monitor and read the cache size directly.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedisMonitorImpl implements ICacheMonitor {
    
    private static final Logger LOG = LoggerFactory.getLogger(RedisMonitorImpl.class);
    
    /**
     * Key used for every lookup in the redis adapter, both to find the monitor and to count
     * objects.
     */
    private String cacheName;
    
    /**
     * Stays null until a lookup finds a supported cache; once set it is never cleared, so later
     * calls no longer consult the registry.
     */
    private IBaseCacheMonitor monitor;
    
    public RedisMonitorImpl(String newcacheName) {
        this.cacheName = newcacheName;
    }
    
    // Resolves the monitor lazily from the cache implementation registered under this name
    private IBaseCacheMonitor getRedisMonitor() {
        // The lookup repeats on every call while monitor is null, for example when no cache is yet
        // registered under cacheName.
        if(this.monitor==null){
            ICache<Object,Object> cache = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(this.cacheName);
            if(cache!=null){
                // Only these three cache kinds supply a monitor; any other kind, or a missing
                // cache, leaves monitor null and null is returned.
                if(cache instanceof RedisImpl){
                    this.monitor = ((RedisImpl)cache).getRedisMonitor();
                }else if(cache instanceof RedisShardImpl){
                    this.monitor = ((RedisShardImpl)cache).getRedisMonitor();
                }else if(cache instanceof RedisClusterImpl){
                    this.monitor = ((RedisClusterImpl)cache).getRedisMonitor();
                }
            }
        }
        return this.monitor;
    }
    
    
    @Override
    public void setStatisticsEnabled(boolean enabledStatistics) {
        // Like every delegating method, this dereferences the lookup result, so it requires one of
        // the three supported caches to be registered under cacheName.
        this.getRedisMonitor().setStatisticsEnabled(enabledStatistics);
    }

    @Override
    public boolean isStatisticsEnabled() {
        return this.getRedisMonitor().isStatisticsEnabled();
    }

    @Override
    public void clearStatistics() {
        this.getRedisMonitor().clearStatistics();
    }

    @Override
    public float getAverageGetTime() {
        return this.getRedisMonitor().getAverageGetTime();
    }

    @Override
    public long getCacheHits() {
        return this.getRedisMonitor().getCacheHits();
    }

    @Override
    public long getInMemoryHit() {
        // Tier-specific figures are not tracked for Redis: the method logs that the operation is
        // unsupported and returns 0, and the other on-disk, off-heap and size methods behave the
        // same way.
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getOnDiskHits() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getOffHeapHits() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getCacheMisses() {
        return this.getRedisMonitor().getCacheMisses();
    }

    @Override
    public long getInMemoryMisses() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getOnDiskMisses() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getOffHeapMisses() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getPutCount() {
        return this.getRedisMonitor().getPutCount();
    }

    @Override
    public long getUpdateCount() {
        return this.getRedisMonitor().getUpdateCount();
    }

    @Override
    public long getRemovedCount() {
        return this.getRedisMonitor().getRemovedCount();
    }

    @Override
    public long calculateInMemorySize() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long calculateOffHeapSize() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long calculateOnDiskSize() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getObjectCount() {
        // Looks the cache up on each call instead of using the kept monitor; only a RedisImpl
        // reports its size, so shard and cluster caches, or a missing cache, give 0.
        ICache<Object,Object> cache = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(this.cacheName);
        if(cache!=null&&cache instanceof RedisImpl){
            return cache.size();
        }else{
            return 0;
        }
    }

    @Override
    public long getMemoryStoreObjectCount() {
        // All objects count as memory-store objects, so this equals getObjectCount.
        return this.getObjectCount();
    }

    @Override
    public long getDiskStoreObjectCount() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

    @Override
    public long getOffHeapStoreObjectCount() {
        if(LOG.isInfoEnabled()){
            LOG.info("集中式缓存[Redis]不支持该项操作!");
        }
        return 0;
    }

}
