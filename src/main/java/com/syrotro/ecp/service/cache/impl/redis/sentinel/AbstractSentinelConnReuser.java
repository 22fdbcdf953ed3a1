package com.syrotro.ecp.service.cache.impl.redis.sentinel;

import com.syrotro.ecp.service.cache.impl.redis.RedisClientFactory;

import java.util.IdentityHashMap;
import java.util.Map;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.util.JedisClusterCRC16;

/**
 * Runs a multi-key command in sentinel mode one key at a time: each key is visited on a
 * connection to the master that owns its slot, and keys of the same master share one connection.
 * All connections go back to their pools when the visit ends.
 */
public abstract class AbstractSentinelConnReuser {

	/**
	 * Called once per key, in the order of the keys; index is the key's position in them.
	 */
	public abstract void visitKey(Jedis jedis, int index, String key);

	public void visitKeys(RedisClientFactory redisClientFactory, String... keys) {
		Map<JedisSentinelPool, Jedis> connections = new IdentityHashMap<JedisSentinelPool, Jedis>();
		try {
			for (int i = 0; i < keys.length; i++) {
				JedisSentinelPool pool = redisClientFactory.getJedisSentinelPool(JedisClusterCRC16.getSlot(keys[i]));
				Jedis jedis = connections.get(pool);
				if (jedis == null) {
					jedis = pool.getResource();
					connections.put(pool, jedis);
				}
				visitKey(jedis, i, keys[i]);
			}
		} finally {
			for (Jedis jedis : connections.values()) {
				redisClientFactory.returnConnection(jedis);
			}
		}
	}
}
