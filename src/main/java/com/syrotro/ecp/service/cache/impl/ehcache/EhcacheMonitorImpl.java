/*
 * Reports hit, miss, put, remove, update and per-tier size statistics of one named Ehcache cache
 * for ICacheMonitor, reading each from the cache's statistics object. It also reads or sets the
 * statistics flag in the cache's configuration. The cache is found by name in EhcacheFactory's
 * shared CacheManager on first use. Each method that touches the cache turns any Exception into a
 * CacheMonitorException with its own code.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.exception.CacheMonitorException;

import net.sf.ehcache.Cache;

/**
 * <p>
 * Title: EhcacheMonitorImpl
 * </p>
 *
 */
public final class EhcacheMonitorImpl implements ICacheMonitor {


    /**
     * Cache
     */
    private Cache cache;
    /**
     * cacheName
     */
    private String cacheName;

    /**
     * 获得Cache
     *
     * @return Cache
     */
    private Cache getCache() {
        // This lookup has no missing-name check, unlike the other two wrappers. While the name is
        // missing, the field stays null and each call repeats the lookup. The statistics call then
        // fails with a NullPointerException, which the caller's catch reports under its own code.
        if (cache == null) {
            cache = EhcacheFactory.INSTANCE.getCacheManager().getCache(cacheName);
        }
        return cache;
    }

    /**
     * constructor .
     *
     * @param cacheNames 缓存名称
     */
    public EhcacheMonitorImpl(String cacheNames) {
        cacheName = cacheNames;
    }
    /**
     * 返回缓存命中次数。该命中包含内存中和磁盘中的命中次数。
     *
     * @see #getCacheHits()
     * @return long 命中次数
     */
    @Override
    public long getInMemoryHit() {
        try {
            // Reads the whole-cache hit count, the same counter getCacheHits returns, not a
            // heap-only figure.
            return getCache().getStatistics().cacheHitCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0014");
        }
    }

    /**
     * 返回缓存命中次数。该命中包含内存中和磁盘中的命中次数。
     *
     * @see #getInMemoryHit()
     * @return long
     */
    @Override
    public long getCacheHits() {
        try {
            return getCache().getStatistics().cacheHitCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0015");
        }
    }

    /**
     * 缓存未命中的次数。
     *
     * @see #getCacheMisses()
     * @return long
     */
    @Override
    public long getInMemoryMisses() {
        try {
            // This reads the heap-tier miss counter, unlike getCacheMisses which counts all misses.
            return getCache().getStatistics().localHeapMissCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0016");
        }
    }

    /**
     * Counts misses of the cache as a whole. It can therefore be lower than getInMemoryMisses when
     * a heap miss is then served by another tier.
     */
    @Override
    public long getCacheMisses() {
        try {
            return getCache().getStatistics().cacheMissCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0017");
        }
    }

    /**
     * 磁盘命中的次数。.
     *
     * @return long
     */
    @Override
    public long getOnDiskHits() {
        try {
            // Counts hits in the local disk tier only.
            return getCache().getStatistics().localDiskHitCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0018");
        }
    }

    /**
     * 磁盘未命中的次数.
     *
     * @return long
     */
    @Override
    public long getOnDiskMisses() {
        try {
            return getCache().getStatistics().localDiskMissCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0019");
        }
    }

    /**
     * 写入缓存对象的次数.
     *
     * @return long
     */
    @Override
    public long getPutCount() {
        try {
            return getCache().getStatistics().cachePutCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0020");
        }
    }

    /**
     * 从缓存移除对象的次数.
     *
     * @return long
     */
    @Override
    public long getRemovedCount() {
        try {
            return getCache().getStatistics().cacheRemoveCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0021");
        }
    }

    /**
     * 更新缓存对象的次数.
     *
     * @return long
     */
    @Override
    public long getUpdateCount() {
        try {
            // Counts puts that replaced an existing entry. EhcacheImpl.put first removes existing
            // entries for caches outside CacheServiceBean.DISTRIBUTED_CACHE, so those writes are
            // counted as a removal plus a new put instead.
            return getCache().getStatistics().cachePutUpdatedCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0022");
        }
    }

    /**
     * 动态的设置缓存开启统计功能
     */
    @Override
    public void setStatisticsEnabled(boolean enabledStatistics) {
        try {
            // Toggles the statistics flag on the running cache's configuration, the same flag
            // isStatisticsEnabled reads back.
            getCache().getCacheConfiguration().statistics(enabledStatistics);
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0030");
        }
    }

    /**
     * 判断是否开启统计功能
     *
     * @return false：关闭 true：开启
     */
    @Override
    public boolean isStatisticsEnabled() {
        try {
            return getCache().getCacheConfiguration().getStatistics();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0032");
        }
    }

    @Override
    public void clearStatistics() {

    }

    @Override
    public float getAverageGetTime() {
        return 0;
    }
    /**
     * Off-heap counters read the local off-heap tier only.
     */
    @Override
    public long getOffHeapHits() {
        try {
            return getCache().getStatistics().localOffHeapHitCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0033");
        }
    }
    @Override
    public long getOffHeapMisses() {
        try {
            return getCache().getStatistics().localOffHeapMissCount();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0034");
        }
    }
    /**
     * Byte size of the heap tier as reported by Ehcache's statistics, while
     * getMemoryStoreObjectCount counts entries.
     */
    @Override
    public long calculateInMemorySize() {
        try {
            return getCache().getStatistics().getLocalHeapSizeInBytes();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0035");
        }
    }
    @Override
    public long calculateOffHeapSize() {
        try {
            return getCache().getStatistics().getLocalOffHeapSizeInBytes();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0036");
        }
    }
    @Override
    public long calculateOnDiskSize() {
        try {
            return getCache().getStatistics().getLocalDiskSizeInBytes();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0037");
        }
    }
    /**
     * Total entry count for the cache. The three methods below give per-tier counts for heap, disk
     * and off-heap.
     */
    @Override
    public long getObjectCount() {
        try {
            return getCache().getStatistics().getSize();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0038");
        }
    }
    @Override
    public long getMemoryStoreObjectCount() {
        try {
            return getCache().getStatistics().getLocalHeapSize();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0043");
        }
    }
    @Override
    public long getDiskStoreObjectCount() {
        try {
            return getCache().getStatistics().getLocalDiskSize();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0042");
        }
    }
    @Override
    public long getOffHeapStoreObjectCount() {
        try {
            return getCache().getStatistics().getLocalOffHeapSize();
        } catch (Exception e) {
            throw new CacheMonitorException("ecp.cache.0041");
        }
    }
}
