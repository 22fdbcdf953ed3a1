/*
 * Keeps a per-thread LRU cache in a static map keyed by the current thread's name. Each instance
 * is only a view: every read and write looks up the calling thread's map at call time, and the
 * instance's own name appears only in log messages. A thread must call initThreadCache before its
 * work for writes to take effect; until then reads report absent, writes are dropped and size is
 * 0. Keys are stored by their toString value, and most failures, such as a null key, are logged
 * and turned into false, null or an empty result.
 */
package com.syrotro.ecp.service.cache.impl.ehcache;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.ICache;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.map.LRUMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *线程内部缓存,在执行任务之前初始化线程缓存对象,任务执行完毕后清理该线程缓存
 */
public final class EhcacheThreadImpl<K, V> implements ICache<K, V> {

	private static final Logger LOG = LoggerFactory
	.getLogger(EhcacheThreadImpl.class);
	//缓存根对象,key是线程名称,value:线程缓存
	private static Map<String, Map<String,Object>> threadCaches = new ConcurrentHashMap<String, Map<String,Object>>();
	private String cacheName;
	
	public EhcacheThreadImpl(){
		this(Thread.currentThread().getName());
	}
	
	public EhcacheThreadImpl(String name){
		this.cacheName = name;
	}
	
	/**
	 * Returns null when the current thread has not called initThreadCache.
	 */
	private static Map<String,Object> getThreadCache(){
		String threadName = Thread.currentThread().getName();
		return threadCaches.get(threadName);
	}
	
	@Override
	public boolean containsKey(K key) {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache == null){
				return false;
			}
			// Keys are compared by toString, so two distinct keys with equal string forms address
			// the same entry; a null key throws here and ends in the catch below, giving false.
			return localCache.containsKey(key.toString());
		} catch (Exception e) {
			Object[] param = { this.cacheName };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("判断缓存主键是否存在失败:{0}", param), e);
			}
		}
		return false;
	}

	@Override
	public V get(K key) {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache == null){
				return null;
			}
			V value =  (V) localCache.get(key.toString());
			if(value != null && LOG.isDebugEnabled()){
				LOG.debug("获取redis线程缓存:"+key);
			}
			return value;
		} catch (Exception e) {
			Object[] param = { this.cacheName, key };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存读取对象失败:{0} key {1}", param), e);
			}
		}
		return null;
	}

	@Override
	public Collection<V> get(Collection<K> keys) {
		// Stays null if an exception occurs before the list is created, so in that case the caller
		// receives null rather than an empty list.
		List<V> result = null;
		try {
			if (keys == null || keys.size() == 0) {
				return Collections.emptyList();
			}
			Iterator<K> itkey = keys.iterator();
			result = new ArrayList<V>(keys.size());
			while (itkey.hasNext()) {
				K key = itkey.next();
				// Missing keys are skipped, so the result can be shorter than keys and does not
				// line up with it by position; for keys a, b, c with only b cached the result is a
				// one-element list holding b's value.
				V value = this.get(key);
				if (value != null) {
					result.add(value);
				}
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName, keys };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量读取对象失败:{0} keys {1}", param), e);
			}
		}
		return result;
	}

	@Override
	public void put(K key, V value) {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache != null){
				// Without an initialized thread cache the write is silently dropped; when the
				// LRUMap is full, its least recently used entry is evicted to make room.
				localCache.put(key.toString(), value);
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName, key, value };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存写入对象失败:{0} key {1} value {2}", param),
						e);
			}
		}
	}

	@Override
	public void put(Map<? extends K, ? extends V> map) {
		try {
			Iterator<?> it = map.entrySet().iterator();
			while (it.hasNext()) {
				// Each entry goes through the single put, which catches its own failures, so one
				// bad key does not stop the remaining entries.
				Map.Entry<K, V> entry = (Map.Entry<K, V>) it.next();
				this.put(entry.getKey(), entry.getValue());
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName, map };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量写入对象失败:{0} map {1}", param), e);
			}
		}
	}

	@Override
	public V remove(K key) {
		V value = null;
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache != null){
				value = (V) localCache.remove(key.toString());
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName, key };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存移除对象失败:{0} key {1}", param), e);
			}
		}
		return value;
	}

	@Override
	public Collection<V> remove(Collection<K> keys) {
		List<V> result = null;
		try {
			if (keys == null || keys.size() == 0) {
				return Collections.emptyList();
			}
			Iterator<K> itkey = keys.iterator();
			result = new ArrayList<V>(keys.size());
			while (itkey.hasNext()) {
				K key = itkey.next();
				V value = this.remove(key);
				if (value != null) {
					result.add(value);
				}
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName, keys };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存批量移除对象失败:{0} keys {1}", param), e);
			}
		}
		return result;
	}

	@Override
	public Collection<V> values() {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache != null){
				// The stored keys are strings; passing them to get still finds each entry because
				// a string's toString is the string itself.
				Collection<K> keys = (Collection<K>) localCache.keySet();
				if (keys == null || keys.size() == 0) {
					return Collections.emptyList();
				}
				return this.get(keys);
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存获取所有对象失败:{0}", param), e);
			}
		}
		return Collections.emptyList();
	}

	@Override
	public Collection<K> keySet() {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache != null){
				// Returns the live key view of the thread's map, not a copy, so later puts and
				// removes on this thread show through it.
				return (Collection<K>) localCache.keySet();
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存获取所有对象键失败:{0}", param), e);
			}
		}
		return Collections.emptySet();
	}

	@Override
	public int size() {
		Map<String,Object> localCache = getThreadCache();
		if(localCache != null){
			return localCache.size();
		}
		return 0;
	}

	@Override
	public void clear() {
		try {
			Map<String,Object> localCache = getThreadCache();
			if(localCache != null){
				localCache.clear();
			}
		} catch (Exception e) {
			Object[] param = { this.cacheName };
			if (LOG.isErrorEnabled()) {
				LOG.error(MessageFormat.format("缓存移除全部对象失败:{0}", param), e);
			}
		}
	}

	public static void initThreadCache(){
		String threadName = Thread.currentThread().getName();
		// An existing map for this thread name is kept as is, so calling init twice keeps the
		// entries already stored.
		Map<String,Object> localCache = threadCaches.get(threadName);
		if(localCache == null){
			// The capacity comes from the cache.redis.threadcache.size property, default 100; a
			// non-numeric value throws NumberFormatException out of this method.
			int size = Integer.parseInt(ServerProps.getProperty("cache.redis.threadcache.size", "100"));
			threadCaches.put(threadName, new LRUMap(size));
		}
	}
	
	/**
	 * Empties the map but leaves it registered, so a later initThreadCache on a thread with the
	 * same name reuses it.
	 */
	public static void clearThreadCache(){
		Map<String,Object> localCache = getThreadCache();
		if(localCache != null){
			localCache.clear();
		}
	}
	
}
