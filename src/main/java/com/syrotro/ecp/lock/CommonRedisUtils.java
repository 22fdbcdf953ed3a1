/*
 * Wraps one lazily built RedisTemplate with string keys and values. Every operation gets it
 * through template(), which builds it from RedisConfig on first use and keeps it for this
 * instance.
 */
package com.syrotro.ecp.lock;

import com.syrotro.ecp.lock.redis.RedisConfig;

import java.util.List;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * Redis key and list operations over the lock's Redis (RedisConfig, cache.redis.server).
 */
public class CommonRedisUtils {

	private RedisTemplate<String, String> redisTemplate;

	/**
	 * Synchronized so that concurrent first calls build only one template per instance; later
	 * calls still take the lock.
	 */
	private synchronized RedisTemplate<String, String> template() {
		if (redisTemplate == null) {
			redisTemplate = RedisConfig.redisTemplate();
		}
		return redisTemplate;
	}

	public void del(String key) {
		template().delete(key);
	}

	public void set(String key, String value) {
		template().opsForValue().set(key, value);
	}

	public List<String> lGet(String key, long start, long end) {
		return template().opsForList().range(key, start, end);
	}

	public void lLpush(String key, String value) {
		template().opsForList().leftPush(key, value);
	}

	public void lLpush(String key, List<String> values) {
		// An empty list is skipped, so no push is sent to Redis, and a null list throws
		// NullPointerException here.
		if (!values.isEmpty()) {
			template().opsForList().leftPushAll(key, values);
		}
	}

	public void lRpush(String key, String value) {
		template().opsForList().rightPush(key, value);
	}

	public String lRpop(String key) {
		return template().opsForList().rightPop(key);
	}

	public void lRemove(String key, long count, String value) {
		template().opsForList().remove(key, count, value);
	}
}
