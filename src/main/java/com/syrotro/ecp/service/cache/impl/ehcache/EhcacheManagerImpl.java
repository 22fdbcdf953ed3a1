/*
 * Reads and changes the runtime settings of one named Ehcache cache for ICacheManager: store
 * sizes, entry and byte limits per tier, idle and live times, eviction policy, eternal flag and
 * transactional mode, plus bulk reads of all keys and values. The cache is found by name in
 * EhcacheFactory's shared CacheManager on first use and kept in a field. Getters read the live
 * cache or its CacheConfiguration, and setters write that configuration object directly. Every
 * Exception raised inside a method is replaced by a CacheManagerException with that method's code,
 * without logging or the original cause.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.service.cache.CacheEvictionPolicyEnum;
import com.syrotro.ecp.service.cache.ICacheManager;
import com.syrotro.ecp.service.cache.exception.CacheManagerException;
import com.syrotro.ecp.service.cache.exception.CacheNotExistsException;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

/**
 * <p>Title: EhcacheManagerImpl</p>
 *
 */
public final class EhcacheManagerImpl implements ICacheManager {

    /**
     *  Cache
     */
    private Cache cache;
    /**
     * cacheName
     */
    private String cacheName;
    /**
     * 获得Cache
     * @return  Cache
     */
    private Cache getCache() {
        // Looked up once and reused afterwards. A missing name throws CacheNotExistsException, and
        // a factory without a CacheManager fails with a NullPointerException.
        if(cache == null) {
            cache = EhcacheFactory.INSTANCE.getCacheManager().getCache(cacheName);
            if(cache == null) {
                throw new CacheNotExistsException("ecp.cache.0001");
            }
        }
        return cache;
    }
    /**
     * constructor .
     * @param   cacheNames      缓存名称
     */
    public EhcacheManagerImpl(String cacheNames) {
        // Only the name is kept and the cache is resolved on the first call, so an unknown name is
        // detected only then.
        cacheName = cacheNames;
    }
    /**
     * 获取磁盘能缓存对象的数量
     * @see com.syrotro.ecp.service.cache.ICacheManager
     * #getDiskStoreSize()
     */
    @Override
    public long getDiskStoreSize() {
        try {
            // Counts entries currently held in the disk tier. The configured disk limit comes from
            // getMaxElementsOnDisk.
            return getCache().getDiskStoreSize();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0042");
        }
    }
    /**
     * 获取内存中缓存对象的数量
     * @return  long
     */
    @Override
    public long getMemoryStoreSize() {
        try {
            // Counts entries currently on the heap, as opposed to the heap limit read by
            // getMaxElementsInMemory.
            return getCache().getMemoryStoreSize();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0043");
        }
    }
    /**
     * 获取内存中和磁盘能缓存对象的数量。
     * @return  int
     */
    @Override
    public int getSize() {
        try {
            // The library's int total of entries for the whole cache, not split by tier.
            return getCache().getSize();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0044");
        }
    }
    /**
     * The time to idle for an element before it expires.
     * @return  long
     */
    @Override
    public long getTimeToIdleSeconds() {
        try {
            // Ehcache treats 0 as no idle limit.
            return getCache().getCacheConfiguration().getTimeToIdleSeconds();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0045");
        }
    }
    /**
     * 设置实体的空闲时间。
     * @param idleSecond the idleSecond
     */
    @Override
    public void setTimeToIdleSeconds(long idleSecond) {
        try {
            // No range check is made here. A value the library rejects, like any other failure, is
            // reported as ecp.cache.0051.
            getCache().getCacheConfiguration().setTimeToIdleSeconds(idleSecond);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0051");
        }
    }
    /**
     * How long elements live since they were put into the cache, irrespective of access.
     * @return  long
     */
    @Override
    public long getTimeToLiveSeconds() {
        try {
            // Ehcache treats 0 as no lifetime limit.
            return getCache().getCacheConfiguration().getTimeToLiveSeconds();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0046");
        }
    }
    /**
     * 设置实体的存活时间。
     * @param liveSecond    the liveSecond
     */
    @Override
    public void setTimeToLiveSeconds(long liveSecond) {
        try {
            getCache().getCacheConfiguration().setTimeToLiveSeconds(liveSecond);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0052");
        }
    }
    /**
     * 返回在heap中最大的数量.
     * @return  long    long
     */
    @Override
    public long getMaxElementsInMemory() {
        try {
            // Entry-count limit for the heap tier, separate from the byte limit read by
            // getMaxBytesInMemory.
            return getCache().getCacheConfiguration().getMaxEntriesLocalHeap();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0047");
        }
    }
    /**
     * 设置heap中最大的数量。
     * @param maxSize 设置当前heap中最大的数量
     */
    @Override
    public void setMaxElementsInMemory(long maxSize) {
        try {
            // Writes straight into the running cache's CacheConfiguration with no value check
            // before the call.
            getCache().getCacheConfiguration().setMaxEntriesLocalHeap(maxSize);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0048");
        }
    }
    /**
     * 返回在磁盘的最大的数量.
     * @return  long    存在磁盘的最大的数量
     */
    @Override
    public long getMaxElementsOnDisk() {
        try {
            // Entry-count limit for the disk tier. The byte-based counterpart is
            // getMaxBytesInDisk.
            return getCache().getCacheConfiguration().getMaxEntriesLocalDisk();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0049");
        }
    }
    /**
     * 设置在磁盘的最大的数量。
     * @param maxSize   存在磁盘的最大的数量
     */
    @Override
    public void setMaxElementsOnDisk(long maxSize) {
        try {
            getCache().getCacheConfiguration().setMaxEntriesLocalDisk(maxSize);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0050");
        }
    }
    /**
     * 返回内存中最大的字节数
     * @return  long
     */
    @Override
    public long getMaxBytesInMemory() {
        try {
            // Byte limit for the heap tier, as opposed to the entry limit in
            // getMaxElementsInMemory.
            return getCache().getCacheConfiguration().getMaxBytesLocalHeap();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0053");
        }
    }
    /**
     * 设置内存中最大的字节数
     * @param maxSize   the maxSize
     */
    @Override
    public void setMaxBytesInMemory(long maxSize) {
        try {
            getCache().getCacheConfiguration().setMaxBytesLocalHeap(maxSize);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0054");
        }
    }
    /**
     * 返回磁盘中最大的字节数
     * @return  long
     */
    @Override
    public long getMaxBytesInDisk() {
        try {
            // Byte limit for the disk tier, alongside the entry limit in getMaxElementsOnDisk.
            return getCache().getCacheConfiguration().getMaxBytesLocalDisk();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0053");
        }
    }
    /**
     * 设置磁盘中最大的字节数
     * @param maxSize   the maxSize
     */
    @Override
    public void setMaxBytesInDisk(long maxSize) {
        try {
            getCache().getCacheConfiguration().setMaxBytesLocalDisk(maxSize);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0054");
        }
    }
    /**
     * 返回在内存中缓存的淘汰策略.
     * @return  String  返回缓存的淘汰策略名称
     */
    @Override
    public String getMemoryEvictionPolicy() {
        try {
            return getCache().getCacheConfiguration().getMemoryStoreEvictionPolicy().toString();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0057");
        }
    }
    /**
     * 设置当前缓存的淘汰策略，仅接受LRU、LFU、FIFO.
     * @param policy        the policy
     */
    @Override
    public void setMemoryEvictionPolicy(String policy) {
        try {
            // Only LRU, LFU and FIFO, compared after upper-casing, are applied. A null, empty or
            // any other string is ignored without an error. The string is passed on as given, so
            // for "lru" the library receives "lru" rather than "LRU".
            if (StringUtil.isNotEmptyString(policy) &&
                    (CacheEvictionPolicyEnum.LRU.name().equals(policy.toUpperCase()) ||
                            CacheEvictionPolicyEnum.LFU.name().equals(policy.toUpperCase()) ||
                            CacheEvictionPolicyEnum.FIFO.name().equals(policy.toUpperCase()) )) {
                getCache().getCacheConfiguration().setMemoryStoreEvictionPolicy(policy);
            }
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0058");
        }

    }
    /**
     * 返回当前元素的有效期，如果是true，那么超时时间将被忽略.
     * @return  boolean
     */
    @Override
    public boolean getEternal() {
        try {
            return getCache().getCacheConfiguration().isEternal();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0059");
        }
    }
    /**
     * 设置当前元素的有效期，如果是true，那么超时时间将被忽略
     * @param isEternal     the isEternal
     */
    @Override
    public void setEternal(boolean isEternal) {
        try {
            getCache().getCacheConfiguration().setEternal(isEternal);
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0060");
        }
    }
    /**
     * 获取当前事务缓存在ehcache中管理方式.
     * @return  String  事务模式名称
     */
    @Override
    public String getTransactionalMode() {
        try {
            // Returns the library enum constant's name.
            return getCache().getCacheConfiguration().getTransactionalMode().name();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0061");
        }

    }

    /**
     * 是否在内存存满时将数据溢出到磁盘.
     * @return true 溢出到磁盘
     */
    @Override
    public boolean isOverflowToDisk() {
        try {
            return getCache().getCacheConfiguration().isOverflowToDisk();
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0062");
        }
    }
    /**
     * get all keys.
     * @see com.syrotro.ecp.service.cache.ICacheManager#getAllKeys()
     */
    @Override
    public Collection<Serializable> getAllKeys() {
        try {
            // An unchecked conversion of Ehcache's raw key list. The keys are not verified to be
            // Serializable here.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            Collection<Serializable> keys = getCache().getKeys();
            return keys;
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0063");
        }
    }
    /**
     * get all values.
     * @see com.syrotro.ecp.service.cache.ICacheManager#getAllValues()
     */
    @Override
    public Collection<Serializable> getAllValues() {
        try {
            Collection<Serializable> keys = getAllKeys();
            // A null or empty key list returns an immutable empty list without calling getAll.
            if(keys == null || keys.size() == 0) {
                return Collections.emptyList();
            }
            // Keys and values are read in two separate steps, so the result can be shorter than
            // the key list. Values follow the returned map's iteration order.
            Map<Object, Element> dataMap = getCache().getAll(keys);
            Iterator<Element> values = dataMap.values().iterator();
            List<Serializable> result = new ArrayList<Serializable>(dataMap.size());
            while (values.hasNext()) {
                Element e = values.next();
                // 主键在读取期间可能已过期或被移除
                if(e == null) {
                    continue;
                }
                // A value that is not Serializable throws ClassCastException. That fails the whole
                // call as ecp.cache.0064 rather than skipping the value.
                Serializable value = (Serializable)e.getObjectValue();
                if(value != null) {
                    result.add(value);
                }
            }
            return result;
        } catch (Exception e) {
            throw new CacheManagerException("ecp.cache.0064");
        }
    }
}
