package com.syrotro.ecp.service.cache;

/**
 * The Redis commands of {@link IRedisService}, each key namespaced by a cache name only
 * (cacheName#key), on a Redis set up from the cache.redis.server setting. Each command returns
 * null when the service is disabled or fails.
 */
public interface IGeneralRedisService extends IRedisService {
}
