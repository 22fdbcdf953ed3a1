/*
 * Adapts an ICache to Spring's Cache interface: reads, writes, evictions and clears go straight to
 * the wrapped cache, and a null from the wrapped cache is treated as a miss.
 */
package com.syrotro.ecp.service.cache.spring;

import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.exception.CacheOperationException;
import com.syrotro.ecp.service.cache.exception.CacheTypeConvertException;

import java.util.concurrent.Callable;

import org.springframework.cache.Cache;
import org.springframework.cache.support.SimpleValueWrapper;

public class EcpCache implements Cache{
	private ICache<Object,Object> cache = null;
	private String name = null;

	public EcpCache(ICache<Object,Object> ecpcache,String cachename) {
		this.cache = ecpcache;
		this.name = cachename;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Object getNativeCache() {
		return this.cache;
	}

	@Override
	public ValueWrapper get(Object key) {
		ValueWrapper wrapper = null;
		Object value = cache.get(key);
		if (value != null) {
			wrapper = new SimpleValueWrapper(value);
		}
		
		return wrapper;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(Object key, Class<T> type) {
		Object cacheValue = cache.get(key);
		Object value = (cacheValue != null) ? cacheValue : null;
		// A missing key gives a null value, which is returned as null without a type check.
		if (value != null && type != null && !type.isInstance(value)) {
			throw new CacheTypeConvertException("ecp.cache.0065");
		}

		return (T) value;
	}

	@Override
	public <T> T get(Object key, Callable<T> valueLoader) {
		throw new CacheOperationException("ecp.cache.0066");
	}

	@Override
	public void put(Object key, Object value) {
		cache.put(key, value);
	}

	@Override
	public ValueWrapper putIfAbsent(Object key, Object value) {
		ValueWrapper wrapper = get(key);
		if (wrapper == null) {
			cache.put(key, value);
		}
		return wrapper;
	}

	@Override
	public void evict(Object key) {
		cache.remove(key);
	}

	@Override
	public void clear() {
		cache.clear();
	}

}
