package com.syrotro.ecp.service.cache;

import java.io.Serializable;

/**
 * <pre>
 * 缓存对象淘汰策略
 * 		FIFO	最先放入缓存的对象将最先被淘汰
 * 		LRU	  缓存在最近一段时间内长期不被使用的对象将先被淘汰
 * 		LFU	  缓存在过去某个时间段内使用频度最低的对象将先被淘汰
 * </pre>
 */
public enum CacheEvictionPolicyEnum implements Serializable {
	/**
	 * CacheItem keeps the policy as a String, so these names serve as stored values.
	 */
	FIFO, LRU, LFU;
}
