/*
 * Exposes management settings for one Redis cache through ICacheManager. Only the time-to-live
 * pair does work: each call looks up the cache registered under cacheName in CacheServiceManager's
 * Redis adapter and reads or writes its RedisImpl TTL. Size, idle, memory, disk, eviction and
 * eternal settings have no Redis counterpart here, so their getters return 0, null, false or an
 * empty set and their setters do nothing.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;

public final class RedisManagerImpl implements ICacheManager {
    /**
     * cacheName.
     */
    private String cacheName;

    /**
     * 构造器.
     * @param cacheNames
     */
    public RedisManagerImpl(String cacheNames) {
        this.cacheName = cacheNames;
    }

    /**
     * getDiskStoreSize.
     */
    @Override
    public long getDiskStoreSize() {
        return 0L;
    }

    /**
     * getMemoryStoreSize.
     */
    @Override
    public long getMemoryStoreSize() {
        return 0L;
    }

    /**
     * getSize.
     */
    @Override
    public int getSize() {
        return 0;
    }

    /**
     * getTimeToIdleSeconds.
     */
    @Override
    public long getTimeToIdleSeconds() {
        return 0L;
    }

    /**
     * Entries here expire only by TTL, so an idle time is accepted and dropped.
     */
    @Override
    public void setTimeToIdleSeconds(long idleSecond) {
    }

    /**
     * getTimeToLiveSeconds.
     */
    @Override
    public long getTimeToLiveSeconds() {
        ICache<String, Object> cache = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(cacheName);
        // Fetched on each call rather than kept; anything other than a RedisImpl, null included,
        // reports 0.
        if (cache instanceof RedisImpl) {
            return ((RedisImpl) cache).getTimeToLiveSeconds();
        } else {
            return 0L;
        }
    }

    /**
     * setTimeToLiveSeconds.
     */
    @Override
    public void setTimeToLiveSeconds(long liveSecond) {
        ICache<String, Object> cache = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(cacheName);
        // The long is narrowed by an int cast: 3600 stays 3600, but 4294967296 wraps to 0, and a
        // TTL of 0 or less makes later puts store without expiry. A missing or non-Redis cache is
        // ignored.
        if (cache instanceof RedisImpl) {
            ((RedisImpl) cache).setTimeToLiveSeconds((int) liveSecond);
        }
    }

    @Override
    public long getMaxElementsInMemory() {
        return 0L;
    }

    @Override
    public void setMaxElementsInMemory(long maxSize) {
    }

    @Override
    public long getMaxElementsOnDisk() {
        return 0L;
    }

    @Override
    public void setMaxElementsOnDisk(long maxSize) {
    }

    @Override
    public long getMaxBytesInMemory() {
        return 0L;
    }

    @Override
    public void setMaxBytesInMemory(long maxSize) {
    }

    @Override
    public long getMaxBytesInDisk() {
        return 0L;
    }

    @Override
    public void setMaxBytesInDisk(long maxSize) {
    }

    @Override
    public String getMemoryEvictionPolicy() {
        return null;
    }

    @Override
    public void setMemoryEvictionPolicy(String policy) {
    }

    @Override
    public boolean getEternal() {
        return false;
    }

    @Override
    public void setEternal(boolean isEternal) {
    }

    @Override
    public String getTransactionalMode() {
        return null;
    }

    @Override
    public boolean isOverflowToDisk() {
        return false;
    }

    @Override
    public Collection<Serializable> getAllKeys() {
        // Always empty; this manager does not read Redis for keys or values.
        return Collections.emptySet();
    }

    @Override
    public Collection<Serializable> getAllValues() {
        return Collections.emptySet();
    }
}
