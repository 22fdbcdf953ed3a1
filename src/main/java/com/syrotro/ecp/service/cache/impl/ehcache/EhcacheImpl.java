/*
 * Adapts one named Ehcache cache to the generic ICache key/value interface, wrapping each value in
 * an Element on write and unwrapping it on read. The cache is found by name in EhcacheFactory's
 * shared CacheManager on first use and kept in a field. Operations other than size log the cache
 * name and arguments on any Exception and throw CacheOperationException with their own code. Batch
 * remove and values() read through get(Collection), so an error there passes two wrappers.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.exception.CacheNotExistsException;
import com.syrotro.ecp.service.cache.exception.CacheOperationException;
import com.syrotro.ecp.service.cache.manager.CacheServiceBean;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Title: EhcacheImpl</p>
 *
 */
public final class EhcacheImpl<K, V>  implements ICache<K, V> {


    private static final Logger LOG = LoggerFactory.getLogger(EhcacheImpl.class);
    /**
     * cache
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
        // Resolved once and reused afterwards. A missing name throws CacheNotExistsException, and
        // a factory without a CacheManager fails here with a NullPointerException.
        if(cache == null) {
            cache = EhcacheFactory.INSTANCE.getCacheManager().getCache(cacheName);
            if(cache == null) {
                throw new CacheNotExistsException("ecp.cache.0001");
            }
        }
        return cache;
    }
    /**
     * @param   cacheNames      缓存名称
     */
    public EhcacheImpl(String cacheNames) {
        // Only the name is stored, so an unknown name is not detected until the first operation
        // calls getCache.
        cacheName = cacheNames;
    }
    /**
     * 判断是否存在主键的缓存对象
     * @param       key         主键
     * @return      是否存在
     * @exception   CacheOperationException   操作失败
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean containsKey(K key) {
        try {
            return getCache().isKeyInCache(key);
        } catch (Exception e) {
            // Any Exception from the lookup or the library is logged with the cache name and
            // replaced by code ecp.cache.0002, without the original cause attached.
            Object[] param = new Object[]{cacheName};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0002");
        }
    }
    /**
     * 获取主键对应的缓存对象信息，如果主键不存在或数据已经被移除，则返回null
     * @param   key         主键
     * @return  主键对应的缓存对象信息
     * @exception   CacheOperationException   操作失败
     */
    @SuppressWarnings("unchecked")
    @Override
    public V get(K key) {
        try {
            // A key with no entry gives a null Element and so null. The cast to V is unchecked, so
            // a value of another type fails only where the caller uses it.
            Element element = getCache().get(key);
            if (element == null) {
                return null;
            }
            return (V)element.getObjectValue();
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, key};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0003");
        }
    }

    /**
     * 批量获取主键对应的缓存对象信息，主键不存在或数据已经被移除的对象不包含在结果中
     * @param   keys        主键集合
     * @return  主键对应的缓存对象信息
     * @throws  CacheOperationException    操作失败
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public Collection<V> get(Collection<K> keys) {
        List<V> result = null;
        try {
            // Null or empty input returns an immutable empty list before the cache is touched, so
            // a missing cache is not detected on this path.
            if(keys == null || keys.size() == 0) {
                return Collections.emptyList();
            }
            // getAll can map requested keys that have no entry to null Elements, which the loop
            // below skips.
            Map<Object, Element> dataMap = getCache().getAll((Collection)keys);
            if(dataMap != null && dataMap.size() > 0) {
                // Values follow the returned map's iteration order, not the order of keys, and
                // null values are dropped too. For keys [a, b, c] with only a and c cached, two
                // values come back.
                Iterator<Element> values = dataMap.values().iterator();
                result = new ArrayList<V>(dataMap.size());
                while (values.hasNext()) {
                    Element e = values.next();
                    if(e != null) {
                        V value = (V)e.getObjectValue();
                        if(value != null) {
                            result.add(value);
                        }
                    }
                }
            } else {
                return Collections.emptyList();
            }
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, keys};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0004");
        }
        return result;
    }
    /*
     * {@inheritDoc}
     */
    @Override
    public void put(K key, V value) {
        try {
            // The && short-circuits, so containsKey runs only for caches not named in
            // CacheServiceBean.DISTRIBUTED_CACHE. For those caches an existing entry is removed
            // first and the put stores a fresh Element, while listed caches are overwritten by the
            // put alone. A CacheOperationException from containsKey is rethrown here as
            // ecp.cache.0005.
            if (!CacheServiceBean.DISTRIBUTED_CACHE.contains(this.cacheName) && this.containsKey(key)) {
                this.getCache().remove(key);
            }
            Element element = new Element(key, value);
            this.getCache().put(element);
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, key, value};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0005");
        }
    }
    /**
     * 批量写入缓存对象信息
     * @param   map         缓存对象集合
     * @throws  CacheOperationException    操作失败
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public void put(Map<? extends K, ? extends V> map) {
        try {
            List<Element> dataList = new ArrayList<Element>();
            Iterator<?> it = map.entrySet().iterator();
            Set<K> keys = new HashSet<K>();
            while(it.hasNext()) {
                Map.Entry<K,V> entry = (Map.Entry)it.next();
                K key = entry.getKey();
                // containsKey runs for every key, but the collected set is only consulted for
                // caches outside DISTRIBUTED_CACHE. For {a=1, b=2} with a already cached, keys
                // becomes {a}, a is removed, then both Elements go in one putAll. A null map ends
                // as ecp.cache.0006.
                if(this.containsKey(key)) {
                    keys.add(key);
                }
                dataList.add(new Element(key, entry.getValue()));
            }
            if (!CacheServiceBean.DISTRIBUTED_CACHE.contains(this.cacheName) && !keys.isEmpty()) {
                this.getCache().removeAll(keys);
            }
            this.getCache().putAll(dataList);
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, map};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0006");
        }
    }
    /*
     * {@inheritDoc}
     */
    @Override
    public V remove(K key) {
        // The old value is read outside the try, so a read failure surfaces as ecp.cache.0003
        // rather than 0007. For an absent key, null is returned and the remove still runs.
        V value = this.get(key);
        try {
            this.getCache().remove(key);
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, key};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0007");
        }
        return value;
    }
    /**
     * 批量移除主键对应的缓存对象信息
     * @param   keys        主键集合
     * @return  被移除的主键对应的缓存对象信息
     */
    @SuppressWarnings("unchecked")
    @Override
    public Collection<V> remove(Collection<K> keys) {
        Collection<V> result = null;
        try {
            if(keys == null || keys.size() == 0) {
                return Collections.emptyList();
            }
            // Values are read before removal so they can be returned. removeAll then drops every
            // given key, so the result holds fewer items than keys when some had no entry.
            result = this.get(keys);
            if(result != null) {
                getCache().removeAll(keys);
            }
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName, keys};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0008");
        }
        return result;
    }
    /**
     * 获取所有的缓存对象，缓存为空时返回空集合
     * @return  所有的缓存对象信息
     */
    @Override
    public Collection<V> values() {
        try {
            // Keys are taken first and then fetched, so entries removed or expired in between are
            // missing from the result. A failure inside get(Collection) is logged twice and ends
            // as ecp.cache.0009.
            Collection<K> keys = getCache().getKeys();
            if(keys == null || keys.size() == 0) {
                return Collections.emptyList();
            }
            return this.get(keys);
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0009");
        }
    }
    /**
     * 获取所有的缓存对象的主键
     * @return  所有的缓存对象主键
     */
    @Override
    public Collection<K> keySet() {
        try {
            // Returns the list Ehcache gives back, with no copy made here. Failures share code
            // ecp.cache.0009 with values().
            return getCache().getKeys();
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存获取所有对象键失败:{0}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0009");
        }
    }
    /**
     * 获取缓存对象数量
     * @return  int
     */
    @Override
    public int size() {
        // Not wrapped in a try, so a missing cache throws CacheNotExistsException and an absent
        // CacheManager throws a NullPointerException straight to the caller.
        return getCache().getSize();
    }
    /**
     * 清除缓存内所有数据
     */
    @Override
    public void clear() {
        try {
            getCache().removeAll();
        } catch (Exception e) {
            Object[] param = new Object[]{cacheName};
            if(LOG.isErrorEnabled()) {
                LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
            }
            throw new CacheOperationException("ecp.cache.0010");
        }
    }

}
