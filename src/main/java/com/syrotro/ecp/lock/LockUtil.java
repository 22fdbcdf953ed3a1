/*
 * Takes and releases Redis-backed locks by string key. lock obtains a lock for the key from a
 * RedisLockRegistry over the shared connection factory, blocks until it is held, and records it in
 * a static map. unlock, called later with the same key, looks the lock up in that map, releases it
 * and drops the entry.
 */
package com.syrotro.ecp.lock;

import com.syrotro.ecp.lock.redis.RedisConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.integration.redis.util.RedisLockRegistry;
import org.springframework.util.StringUtils;

/**
 * distributed lock
 */
public class LockUtil{
	private static final Logger LOGGER = LoggerFactory.getLogger(LockUtil.class);
	/**
	 * Maps each locked key to the Lock that lock() took; a later lock() on the same key replaces
	 * the entry.
	 */
	private static final Map<String, Lock> CACHE = new ConcurrentHashMap<String, Lock>();
	/**
	 * Built once when the class loads, so the Redis address is read at that moment.
	 */
	private static final RedisConnectionFactory CONNECTION_FACTORY = RedisConfig.getJedisConnectionFactory();
	/**
	 * get distributed lock according to the lock's key
	 * 
	 * @param lockKey
	 */
	public static void lock(String lockKey) {
		RedisConnectionFactory connectionFactory = CONNECTION_FACTORY;
		// A null or empty key takes no lock and caches nothing.
		if (!StringUtils.isEmpty(lockKey)) {
			RedisLockRegistry redisLockRegistry = new RedisLockRegistry(
					connectionFactory, "ecp-RedisLock");
			Lock lock = redisLockRegistry.obtain(lockKey);
			if (lock != null) {
				// Blocks the calling thread until the lock is held.
				lock.lock();
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("distributed lock key [" + lockKey + "]");
				}
				CACHE.put(lockKey, lock);
			}
		}
	}
	/**
	 * unlock distributed lock.
	 * 
	 * @param lockKey
	 */
	public static void unlock(String lockKey) {
		// An empty key, or a key never locked here, leaves lock null, so the call does nothing.
		Lock lock = StringUtils.isEmpty(lockKey) ? null : CACHE.get(lockKey);
		if (lock != null) {
			lock.unlock();
			// The two-argument remove drops the entry only while it still maps to this same lock.
			CACHE.remove(lockKey, lock);
			if (LOGGER.isInfoEnabled()) {
				LOGGER.info("distributed unlock key [" + lockKey + "]");
			}
		}
	}
}
