package com.syrotro.ecp.service.cache;

import java.io.Serializable;

/**
 * <pre>
 * 缓存服务实现框架
 * 		ehcache	以ehcache实现的缓存服务
 * 		mongodb以mongodb实现的缓存服务
 * 		redis	以redis实现的缓存服务
 * 		hashmap	以HashMap实现的缓存服务
 *      ignite	以Ignite实现的缓存服务
 * </pre>
 */
public enum CacheFrameworkEnum implements Serializable{
	/**
	 * Names are used as text, for example CACHE_FRAMEWORK_VALUE = ehcache.name(); renaming changes
	 * stored defaults.
	 */
	ehcache,
	mongodb,
	redis,
	hashmap,
	ignite,
	hazelcast,
	cloudcache;
}
