package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.service.cache.IGeneralRedisService;
import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.cache.impl.redis.GeneralRedisServiceImpl;
import com.syrotro.ecp.service.cache.impl.redis.RedisService;

/**
 * Access to the shared Redis command services; each is built on first use.
 */
public final class RedisUtil {

	private RedisUtil() {
	}

	/**
	 * The Redis service on the cache service's default client (keys appId#cacheName#key).
	 */
	public static IRedisService getRedisService() {
		return RedisServiceHolder.INSTANCE;
	}

	/**
	 * The Redis service on the servers of cache.redis.server (keys cacheName#key).
	 */
	public static IGeneralRedisService getGeneralRedisService() {
		return GeneralRedisServiceHolder.INSTANCE;
	}

	private static final class RedisServiceHolder {
		private static final IRedisService INSTANCE = new RedisService();
	}

	private static final class GeneralRedisServiceHolder {
		private static final IGeneralRedisService INSTANCE = new GeneralRedisServiceImpl();
	}
}
