/*
 * Exposes Redis string, hash, list, set and sorted-set commands under a per-cache key namespace,
 * sending each call through a client taken from a RedisClientFactory. Nearly every method follows
 * one pattern: check isEnabled, borrow a JedisCommands from the factory, build the namespaced key
 * with genKey, log the command through RedisLogger, run it, and hand the client back in finally. A
 * failure is logged and becomes a null return, which is also what a disabled service returns. The
 * multi-key methods (blpop, brpop, keys, mget, mset) instead ask the factory for cluster, sharded,
 * single and sentinel clients and use the first non-null one in that order. Keys are stored as
 * appId#cacheName#key, and keys() strips that prefix again before returning names to the caller.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheThreadImpl;
import com.syrotro.ecp.service.cache.impl.redis.sentinel.JedisSentinel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.ShardedJedis;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.commands.JedisCommands;

/**
 * 
 * <pre>
 * <b>Title:Redis缓存服务实现.</b>
 * </pre>
 */
public class RedisService implements IRedisService {

	/**
	 * Shared by all instances; every catch block checks isErrorEnabled first, so with error
	 * logging switched off a failed command leaves no trace and the caller only sees null.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(RedisService.class);
	/**
	 * Source of every client this class uses, of the enabled flag checked by isEnabled, and of the
	 * per-name switch that decides whether the thread cache is consulted.
	 */
	private RedisClientFactory redisClientFactory;
	/**
	 * Assigned only by the constructor that takes a factory; the no-argument constructor leaves it
	 * null.
	 */
	private ICache<String, Object> localCache;

	/**
	 * Uses the factory's default instance and does not create localCache, so getThreadCache
	 * returns null even when the factory enables thread caching for "RedisService".
	 */
	public RedisService() {
		super();
		this.redisClientFactory = RedisClientFactory.getDefaultInstance();
	}

	/**
	 * Creates the thread cache under the name "RedisService", the same name getThreadCache passes
	 * to isUseThreadCache, so one configuration entry governs both.
	 */
	public RedisService(RedisClientFactory redisClientFactory) {
		super();
		this.redisClientFactory = redisClientFactory;
		this.localCache = new EhcacheThreadImpl<String, Object>("RedisService");
	}

	/**
	 * Package-private so classes in the same package can reach the factory this service was built
	 * with.
	 */
	RedisClientFactory getRedisClientFactory() {
		return redisClientFactory;
	}

	/**
	 * get is the only method that calls this; every other command goes straight to Redis. The
	 * result is null when the factory reports thread caching off for "RedisService", and also when
	 * localCache was never created.
	 */
	private ICache<String, Object> getThreadCache() {
		if (redisClientFactory.isUseThreadCache("RedisService")) {
			return localCache;
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#append(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long append(String cacheName, String key, String value) {
		// Returns the string length after the append; an absent key is treated as empty, so
		// appending "ab" to a missing key returns 2. The client is borrowed before the try, so an
		// exception from getJedisCommands reaches the caller instead of being logged.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				// genKey throws on a null cacheName or key; because it runs inside the try, that
				// error is logged and the method returns null, and finally still returns the
				// client.
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("append", cacheName, realKey);
				return jedisCommands.append(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				// Runs after the return value is computed as well as after a failure, so the
				// borrowed client goes back to the factory on every path that got past the borrow.
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		// Reached when the service is disabled or the command threw; the caller gets null in both
		// cases and cannot tell them apart.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#decr(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long decr(String cacheName, String key) {
		// Subtracts one from the integer at the namespaced key; an absent key counts as 0, so the
		// first decr on a new key returns -1. A value that does not parse as an integer makes
		// Redis reply with an error, which is logged here and turned into null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("decr", cacheName, realKey);
				return jedisCommands.decr(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#decrBy(java.lang.String,
	 * java.lang.String, long)
	 */
	@Override
	public Long decrBy(String cacheName, String key, long decrement) {
		// With 10 stored and a decrement of 3 the reply is 7; a missing key starts from 0, so
		// decrBy 3 on it returns -3.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("decrBy", cacheName, realKey);
				// The decrement is the amount subtracted, passed through unchanged. A negative value
				// therefore increments.
				return jedisCommands.decrBy(realKey, decrement);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#exists(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Boolean exists(String cacheName, String key) {
		// Only Redis is asked; the thread cache is not checked here, so this answer and a get
		// served from that cache can disagree.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("exists", cacheName, realKey);
				return jedisCommands.exists(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#expire(java.lang.String,
	 * java.lang.String, int)
	 */
	@Override
	public Long expire(String cacheName, String key, int seconds) {
		// The time-to-live is in seconds and the reply is 1 when it was set, 0 when the key does
		// not exist. Unlike setex, a zero seconds value is sent to Redis unchanged rather than
		// being replaced with CacheConstants.MONTH.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("expire", cacheName, realKey);
				return jedisCommands.expire(realKey, seconds);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#expireAt(java.lang.String,
	 * java.lang.String, long)
	 */
	@Override
	public Long expireAt(String cacheName, String key, long unixTime) {
		// unixTime is an absolute instant in seconds since the epoch, not milliseconds; passing
		// System.currentTimeMillis() / 1000 + 60 expires the key roughly a minute later.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("expireAt", cacheName, realKey);
				return jedisCommands.expireAt(realKey, unixTime);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#get(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String get(String cacheName, String key) {
		// The client is borrowed before the thread cache is checked, so a cache hit still takes
		// and returns a connection even though nothing is sent to Redis.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);

				// Null whenever thread caching is off for "RedisService" or localCache was never
				// built, in which case the lookup is skipped.
				ICache<String, Object> threadCache = getThreadCache();
				if (threadCache != null && threadCache.containsKey(realKey)) {
					// The lookup uses the full namespaced key; a hit skips RedisLogger as well as
					// Redis. A stored value that is not a String raises ClassCastException, which
					// the catch turns into a null return.
					return (String) threadCache.get(realKey);
				}

				RedisLogger.logCmd("get", cacheName, realKey);
				// On a miss the value is read from Redis but not written into the thread cache; a
				// null reply means the key is absent.
				return jedisCommands.get(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#getSet(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public String getSet(String cacheName, String key, String value) {
		// Stores the new value and returns the previous one in one step: if the key held "a",
		// getSet with "b" returns "a" and leaves "b". A key that did not exist returns null, as
		// does a failure.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("getSet", cacheName, realKey);
				return jedisCommands.getSet(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#getbit(java.lang.String,
	 * java.lang.String, long)
	 */
	@Override
	public Boolean getbit(String cacheName, String key, long offset) {
		// Offsets beyond the end of the stored string, and absent keys, read as a false bit rather
		// than an error.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("getbit", cacheName, realKey);
				return jedisCommands.getbit(realKey, offset);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#getrange(java.lang.String,
	 * java.lang.String, long, long)
	 */
	@Override
	public String getrange(String cacheName, String key, long startOffset, long endOffset) {
		// Both offsets are inclusive and negative ones count from the end: for "hello", 0 to 1
		// gives "he" and -3 to -1 gives "llo".
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("getrange", cacheName, realKey);
				return jedisCommands.getrange(realKey, startOffset, endOffset);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hdel(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long hdel(String cacheName, String key, String... fields) {
		// Only the hash key is namespaced; the field names go to Redis exactly as given. The reply
		// counts only fields that existed, so deleting "a" and "x" from a hash holding only "a"
		// returns 1.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hdel", cacheName, realKey);
				return jedisCommands.hdel(realKey, fields);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hexists(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Boolean hexists(String cacheName, String key, String field) {
		// TRUE only when both the namespaced hash and the field exist; an absent hash answers
		// false, not null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hexists", cacheName, realKey);
				return jedisCommands.hexists(realKey, field);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hget(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public String hget(String cacheName, String key, String field) {
		// A missing hash and a missing field both come back as null, the same value a failure
		// produces.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hget", cacheName, realKey);
				return jedisCommands.hget(realKey, field);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hgetAll(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Map<String, String> hgetAll(String cacheName, String key) {
		// An absent hash yields an empty map; null here means the service is disabled or the
		// command failed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hgetAll", cacheName, realKey);
				return jedisCommands.hgetAll(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hincrBy(java.lang.String,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public Long hincrBy(String cacheName, String key, String field, long value) {
		// A missing field starts at 0, so hincrBy with 5 on it returns 5; a negative value
		// decrements. A field holding a non-integer makes Redis reply with an error, giving null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hincrBy", cacheName, realKey);
				return jedisCommands.hincrBy(realKey, field, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#hkeys(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Set<String> hkeys(String cacheName, String key) {
		// Returns the field names without any prefix, since fields are never namespaced; an absent
		// hash gives an empty set.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hkeys", cacheName, realKey);
				return jedisCommands.hkeys(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#hlen(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long hlen(String cacheName, String key) {
		// An absent hash has length 0 rather than producing null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hlen", cacheName, realKey);
				return jedisCommands.hlen(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hmget(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public List<String> hmget(String cacheName, String key, String... fields) {
		// The list lines up with the fields argument by position: asking for "a" and "b" when only
		// "a" is set yields the value of "a" followed by null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hmget", cacheName, realKey);
				return jedisCommands.hmget(realKey, fields);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hmset(java.lang.String,
	 * java.lang.String, java.util.Map)
	 */
	@Override
	public String hmset(String cacheName, String key, Map<String, String> hash) {
		// Writes all entries in one command and replies "OK"; an empty map is rejected by Redis,
		// and that error becomes null here.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hmset", cacheName, realKey);
				return jedisCommands.hmset(realKey, hash);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hset(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Long hset(String cacheName, String key, String field, String value) {
		// Replies 1 when the field was new and 0 when an existing value was overwritten.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hset", cacheName, realKey);
				return jedisCommands.hset(realKey, field, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#hsetnx(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Long hsetnx(String cacheName, String key, String field, String value) {
		// Writes only when the field does not yet exist: 1 means it was set, 0 means the existing
		// value was left untouched.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hsetnx", cacheName, realKey);
				return jedisCommands.hsetnx(realKey, field, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#hvals(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public List<String> hvals(String cacheName, String key) {
		// Returns values only, as a list so duplicate values are kept; an absent hash gives an
		// empty list.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("hvals", cacheName, realKey);
				return jedisCommands.hvals(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#incr(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long incr(String cacheName, String key) {
		// An absent key counts as 0, so the first incr returns 1; the value must parse as a 64-bit
		// signed integer or Redis replies with an error that becomes null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("incr", cacheName, realKey);
				return jedisCommands.incr(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#incrBy(java.lang.String,
	 * java.lang.String, long)
	 */
	@Override
	public Long incrBy(String cacheName, String key, long increment) {
		// With 7 stored and an increment of 5 the reply is 12. A result that would leave the
		// 64-bit signed range makes Redis reply with an overflow error, which is logged and yields
		// null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("incrBy", cacheName, realKey);
				// The increment is passed through unchanged.
				return jedisCommands.incrBy(realKey, increment);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#lindex(java.lang.String,
	 * java.lang.String, long)
	 */
	@Override
	public String lindex(String cacheName, String key, long index) {
		// Indexes are zero-based and -1 is the last element; an index outside the list yields
		// null, the same as a failure.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lindex", cacheName, realKey);
				return jedisCommands.lindex(realKey, index);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#llen(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long llen(String cacheName, String key) {
		// An absent list has length 0; a key holding another type makes Redis reply with an error
		// and null comes back.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("llen", cacheName, realKey);
				return jedisCommands.llen(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#lpop(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String lpop(String cacheName, String key) {
		// Removes and returns the head element; an empty or absent list returns null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lpop", cacheName, realKey);
				return jedisCommands.lpop(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#lpush(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long lpush(String cacheName, String key, String... values) {
		// Values are inserted at the head one after another, so pushing a, b, c leaves the list as
		// c, b, a. The reply is the new list length.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lpush", cacheName, realKey);
				return jedisCommands.lpush(realKey, values);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#lpushx(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long lpushx(String cacheName, String key, String value) {
		// Pushes only when the list already exists; on an absent key nothing is created and the
		// reply is 0.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lpushx", cacheName, realKey);
				return jedisCommands.lpushx(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#lrange(java.lang.String,
	 * java.lang.String, long, long)
	 */
	@Override
	public List<String> lrange(String cacheName, String key, long start, long end) {
		// Both ends are inclusive: 0 to 2 returns up to three elements and 0 to -1 returns the
		// whole list; an absent key gives an empty list.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lrange", cacheName, realKey);
				return jedisCommands.lrange(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#lrem(java.lang.String,
	 * java.lang.String, long, java.lang.String)
	 */
	@Override
	public Long lrem(String cacheName, String key, long count, String value) {
		// A positive count removes matches from the head, a negative one from the tail, and 0
		// removes all; with a, b, a, a and count 2 for "a" the list becomes b, a and the reply is
		// 2.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lrem", cacheName, realKey);
				return jedisCommands.lrem(realKey, count, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#lset(java.lang.String,
	 * java.lang.String, long, java.lang.String)
	 */
	@Override
	public String lset(String cacheName, String key, long index, String value) {
		// Replies "OK" on success; an index outside the list or an absent key makes Redis reply
		// with an error, so the caller sees null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("lset", cacheName, realKey);
				return jedisCommands.lset(realKey, index, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#ltrim(java.lang.String,
	 * java.lang.String, long, long)
	 */
	@Override
	public String ltrim(String cacheName, String key, long start, long end) {
		// Keeps only the inclusive range and deletes the rest, so 0 to 99 keeps the first hundred
		// elements; a range past the end empties the list.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("ltrim", cacheName, realKey);
				return jedisCommands.ltrim(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#rpop(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String rpop(String cacheName, String key) {
		// Removes and returns the tail element; an empty or absent list returns null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("rpop", cacheName, realKey);
				return jedisCommands.rpop(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#rpush(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long rpush(String cacheName, String key, String... values) {
		// Values are appended in the order given, so pushing a, b, c onto an empty list leaves a,
		// b, c; the reply is the new length.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("rpush", cacheName, realKey);
				return jedisCommands.rpush(realKey, values);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#rpushx(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long rpushx(String cacheName, String key, String value) {
		// Appends only when the list already exists; an absent key is not created and the reply is
		// 0.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("rpushx", cacheName, realKey);
				return jedisCommands.rpushx(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#sadd(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long sadd(String cacheName, String key, String... members) {
		// The reply counts members that were not already present, with repeats in the argument
		// counted once: adding a, a, b to an empty set returns 2.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("sadd", cacheName, realKey);
				return jedisCommands.sadd(realKey, members);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#scard(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long scard(String cacheName, String key) {
		// An absent set has cardinality 0.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("scard", cacheName, realKey);
				return jedisCommands.scard(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#set(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public String set(String cacheName, String key, String value) {
		// Writes without an expiry and replies "OK"; in Redis a plain SET replaces any earlier
		// value and drops an existing time-to-live. The thread cache is not updated, so a stale
		// entry there can still be served by get.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("set", cacheName, realKey);
				return jedisCommands.set(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#setbit(java.lang.String,
	 * java.lang.String, long, boolean)
	 */
	@Override
	public Boolean setbit(String cacheName, String key, long offset, boolean value) {
		// Returns the bit's previous value; setting an offset past the end grows the string,
		// padding with zero bits.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("setbit", cacheName, realKey);
				return jedisCommands.setbit(realKey, offset, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#setex(java.lang.String,
	 * java.lang.String, int, java.lang.String)
	 */
	@Override
	public String setex(String cacheName, String key, int seconds, String value) {
		// A negative seconds value is passed to Redis, which rejects it, so the method returns
		// null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("setex", cacheName, realKey);
				// Zero is replaced by CacheConstants.MONTH, so zero never reaches Redis: setex
				// with 0 stores the value with that expiry, while setex with 30 expires after 30
				// seconds.
				int second = (seconds == 0) ? CacheConstants.MONTH : seconds;
				return jedisCommands.setex(realKey, second, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#setnx(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long setnx(String cacheName, String key, String value) {
		// Replies 1 when the key was written and 0 when it already existed; no expiry is set
		// either way.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("setnx", cacheName, realKey);
				return jedisCommands.setnx(realKey, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#setrange(java.lang.String,
	 * java.lang.String, long, java.lang.String)
	 */
	@Override
	public Long setrange(String cacheName, String key, long offset, String value) {
		// Overwrites from the offset and pads with zero bytes if the string is shorter: "Hello
		// World" with offset 6 and "Redis" becomes "Hello Redis" and the reply is 11.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("setrange", cacheName, realKey);
				return jedisCommands.setrange(realKey, offset, value);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#sismember(java.lang.
	 * String, java.lang.String, java.lang.String)
	 */
	@Override
	public Boolean sismember(String cacheName, String key, String member) {
		// An absent set answers false rather than null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("sismember", cacheName, realKey);
				return jedisCommands.sismember(realKey, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#smembers(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Set<String> smembers(String cacheName, String key) {
		// An absent set gives an empty set; null means disabled or failed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("smembers", cacheName, realKey);
				return jedisCommands.smembers(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#sort(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public List<String> sort(String cacheName, String key) {
		// Sorts list, set or sorted-set elements numerically in ascending order; an element that
		// is not a number makes Redis reply with an error, so null comes back.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("sort", cacheName, realKey);
				return jedisCommands.sort(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#spop(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String spop(String cacheName, String key) {
		// Removes and returns a random member; an empty or absent set returns null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("spop", cacheName, realKey);
				return jedisCommands.spop(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#srandmember(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String srandmember(String cacheName, String key) {
		// Returns a random member without removing it, so repeated calls can return the same
		// member.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("srandmember", cacheName, realKey);
				return jedisCommands.srandmember(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#srem(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long srem(String cacheName, String key, String... members) {
		// The reply counts only members that were present and removed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("srem", cacheName, realKey);
				return jedisCommands.srem(realKey, members);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#substr(java.lang.String,
	 * java.lang.String, int, int)
	 */
	@Override
	public String substr(String cacheName, String key, int start, int end) {
		// Takes int offsets but otherwise follows getrange: both ends inclusive, negatives counted
		// from the end.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("substr", cacheName, realKey);
				return jedisCommands.substr(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#ttl(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long ttl(String cacheName, String key) {
		// The reply is the remaining seconds, -1 for a key with no expiry and -2 for an absent
		// key.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("ttl", cacheName, realKey);
				return jedisCommands.ttl(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#type(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public String type(String cacheName, String key) {
		// The reply names the Redis type at the namespaced key, such as "string" or "hash", and
		// "none" when it is absent.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("type", cacheName, realKey);
				return jedisCommands.type(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zadd(java.lang.String,
	 * java.lang.String, double, java.lang.String)
	 */
	@Override
	public Long zadd(String cacheName, String key, double score, String member) {
		// Replies 1 when the member was added and 0 when it already existed and only its score
		// changed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zadd", cacheName, realKey);
				return jedisCommands.zadd(realKey, score, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zadd(java.lang.String,
	 * java.lang.String, java.util.Map)
	 */
	@Override
	public Long zadd(String cacheName, String key, Map<Double, String> scoreMembers) {
		// Unlike the other commands, this overload borrows no client itself; each entry goes
		// through the single-member zadd, which borrows, logs and returns its own client.
		if (this.isEnabled()) {
			// A null or empty map returns null without contacting Redis.
			if (scoreMembers != null && !scoreMembers.isEmpty()) {
				Long val = null;
				Iterator<Map.Entry<Double, String>> it = scoreMembers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Double, String> entry = it.next();
					// val is overwritten on each pass, so the result is the reply for the last
					// entry only: adding two new members returns 1, not 2. Keys are scores, so one
					// map cannot carry two members with the same score.
					val = this.zadd(cacheName, key, entry.getKey(), entry.getValue());
				}
				return val;
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zcard(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public Long zcard(String cacheName, String key) {
		// An absent sorted set has cardinality 0.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zcard", cacheName, realKey);
				return jedisCommands.zcard(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zcount(java.lang.String,
	 * java.lang.String, double, double)
	 */
	@Override
	public Long zcount(String cacheName, String key, double min, double max) {
		// Both bounds are inclusive: with scores 1, 2 and 3, min 1 and max 2 count two members.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zcount", cacheName, realKey);
				return jedisCommands.zcount(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zcount(java.lang.String,
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Long zcount(String cacheName, String key, String min, String max) {
		// String bounds accept Redis range syntax, so "(1" and "3" count members with 1 < score <=
		// 3, and "-inf" or "+inf" leave a side open.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zcount", cacheName, realKey);
				return jedisCommands.zcount(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zincrby(java.lang.String,
	 * java.lang.String, double, java.lang.String)
	 */
	@Override
	public Double zincrby(String cacheName, String key, double score, String member) {
		// A missing member starts at score 0, so zincrby 2.5 on it returns 2.5; the reply is the
		// new score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zincrby", cacheName, realKey);
				return jedisCommands.zincrby(realKey, score, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zrange(java.lang.String,
	 * java.lang.String, long, long)
	 */
	@Override
	public Set<String> zrange(String cacheName, String key, long start, long end) {
		// Ranks are zero-based and inclusive with the lowest score first; 0 to -1 returns every
		// member.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrange", cacheName, realKey);
				return jedisCommands.zrange(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScore(java.lang.String
	 * , java.lang.String, double, double, int, int)
	 */
	@Override
	public Set<String> zrangeByScore(String cacheName, String key, double min, double max, int offset, int count) {
		// offset and count act as a LIMIT applied after filtering by score: offset 10 and count 5
		// return the 11th through 15th matching members.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScore", cacheName, realKey);
				return jedisCommands.zrangeByScore(realKey, min, max, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScore(java.lang.String
	 * , java.lang.String, double, double)
	 */
	@Override
	public Set<String> zrangeByScore(String cacheName, String key, double min, double max) {
		// Both score bounds are inclusive and no LIMIT is applied, so every matching member is
		// returned.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScore", cacheName, realKey);
				return jedisCommands.zrangeByScore(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScore(java.lang.String
	 * , java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Set<String> zrangeByScore(String cacheName, String key, String min, String max, int offset, int count) {
		// Same as the double overload with LIMIT, but the bounds may use "(" for exclusive ends
		// and "-inf" or "+inf".
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScore", cacheName, realKey);
				return jedisCommands.zrangeByScore(realKey, min, max, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScore(java.lang.String
	 * , java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Set<String> zrangeByScore(String cacheName, String key, String min, String max) {
		// String bounds such as "(5" and "+inf" select members scoring above 5, with no LIMIT.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScore", cacheName, realKey);
				return jedisCommands.zrangeByScore(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScoreWithScores(java
	 * .lang.String, java.lang.String, double, double, int, int)
	 */
	@Override
	public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max, int offset, int count) {
		// Each Tuple pairs a member with its score; offset and count page through the matches
		// after filtering.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrangeByScoreWithScores(realKey, min, max, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScoreWithScores(java
	 * .lang.String, java.lang.String, double, double)
	 */
	@Override
	public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max) {
		// Inclusive numeric bounds; each Tuple carries a member and its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrangeByScoreWithScores(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScoreWithScores(java
	 * .lang.String, java.lang.String, java.lang.String, java.lang.String, int,
	 * int)
	 */
	@Override
	public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max, int offset, int count) {
		// String bounds allow exclusive and infinite ends; offset and count page the result.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrangeByScoreWithScores(realKey, min, max, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeByScoreWithScores(java
	 * .lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max) {
		// String bounds with no LIMIT; each member comes with its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrangeByScoreWithScores(realKey, min, max);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrangeWithScores(java.lang
	 * .String, java.lang.String, long, long)
	 */
	@Override
	public Set<Tuple> zrangeWithScores(String cacheName, String key, long start, long end) {
		// Rank range with the lowest score at rank 0; each Tuple holds the member and its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrangeWithScores", cacheName, realKey);
				return jedisCommands.zrangeWithScores(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zrank(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long zrank(String cacheName, String key, String member) {
		// Returns the zero-based rank with the lowest score at 0; a missing member gives null, the
		// same as a failure.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrank", cacheName, realKey);
				return jedisCommands.zrank(realKey, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zrem(java.lang.String,
	 * java.lang.String, java.lang.String[])
	 */
	@Override
	public Long zrem(String cacheName, String key, String... members) {
		// The reply counts members that were present and removed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrem", cacheName, realKey);
				return jedisCommands.zrem(realKey, members);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zremrangeByRank(java.lang.
	 * String, java.lang.String, long, long)
	 */
	@Override
	public Long zremrangeByRank(String cacheName, String key, long start, long end) {
		// Removes by inclusive rank: 0 to 0 drops the lowest-scoring member and 0 to -1 empties
		// the set.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zremrangeByRank", cacheName, realKey);
				return jedisCommands.zremrangeByRank(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zremrangeByScore(java.lang
	 * .String, java.lang.String, double, double)
	 */
	@Override
	public Long zremrangeByScore(String cacheName, String key, double start, double end) {
		// Removes members whose scores fall inside the inclusive bounds and replies with the count
		// removed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zremrangeByScore", cacheName, realKey);
				return jedisCommands.zremrangeByScore(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zremrangeByScore(java.lang
	 * .String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Long zremrangeByScore(String cacheName, String key, String start, String end) {
		// String bounds allow exclusive ends, so "(0" and "10" remove members scoring above 0 up
		// to 10.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zremrangeByScore", cacheName, realKey);
				return jedisCommands.zremrangeByScore(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrange(java.lang.String,
	 * java.lang.String, long, long)
	 */
	@Override
	public Set<String> zrevrange(String cacheName, String key, long start, long end) {
		// Ranks are counted from the highest score, so 0 to 2 returns the top three members.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrange", cacheName, realKey);
				return jedisCommands.zrevrange(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScore(java.lang
	 * .String, java.lang.String, double, double, int, int)
	 */
	@Override
	public Set<String> zrevrangeByScore(String cacheName, String key, double max, double min, int offset, int count) {
		// Note that max comes before min: (100, 0, 0, 10) returns the first ten members scoring
		// from 100 down to 0, highest first.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScore", cacheName, realKey);
				return jedisCommands.zrevrangeByScore(realKey, max, min, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScore(java.lang
	 * .String, java.lang.String, double, double)
	 */
	@Override
	public Set<String> zrevrangeByScore(String cacheName, String key, double max, double min) {
		// max then min, both inclusive; members come back from highest to lowest score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScore", cacheName, realKey);
				return jedisCommands.zrevrangeByScore(realKey, max, min);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScore(java.lang
	 * .String, java.lang.String, java.lang.String, java.lang.String, int, int)
	 */
	@Override
	public Set<String> zrevrangeByScore(String cacheName, String key, String max, String min, int offset, int count) {
		// String bounds in max, min order, with offset and count paging the descending result.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScore", cacheName, realKey);
				return jedisCommands.zrevrangeByScore(realKey, max, min, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScore(java.lang
	 * .String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Set<String> zrevrangeByScore(String cacheName, String key, String max, String min) {
		// String bounds in max, min order; "+inf" and "-inf" span every score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScore", cacheName, realKey);
				return jedisCommands.zrevrangeByScore(realKey, max, min);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScoreWithScores
	 * (java.lang.String, java.lang.String, double, double, int, int)
	 */
	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min, int offset, int count) {
		// Descending by score with paging; each Tuple holds a member and its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrevrangeByScoreWithScores(realKey, max, min, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScoreWithScores
	 * (java.lang.String, java.lang.String, double, double)
	 */
	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min) {
		// Bounds in max, min order; members with their scores, highest first.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrevrangeByScoreWithScores(realKey, max, min);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScoreWithScores
	 * (java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * int, int)
	 */
	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min, int offset, int count) {
		// String bounds in max, min order with paging; each member carries its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrevrangeByScoreWithScores(realKey, max, min, offset, count);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.syrotro.ecp.service.cache.IRedisService#zrevrangeByScoreWithScores
	 * (java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min) {
		// String bounds in max, min order; no paging is applied.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeByScoreWithScores", cacheName, realKey);
				return jedisCommands.zrevrangeByScoreWithScores(realKey, max, min);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zrevrangeWithScores(java
	 * .lang.String, java.lang.String, long, long)
	 */
	@Override
	public Set<Tuple> zrevrangeWithScores(String cacheName, String key, long start, long end) {
		// Ranks count from the highest score; each Tuple holds the member and its score.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrangeWithScores", cacheName, realKey);
				return jedisCommands.zrevrangeWithScores(realKey, start, end);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zrevrank(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Long zrevrank(String cacheName, String key, String member) {
		// Zero-based rank with the highest score at 0; a missing member gives null.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zrevrank", cacheName, realKey);
				return jedisCommands.zrevrank(realKey, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.syrotro.ecp.service.cache.IRedisService#zscore(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public Double zscore(String cacheName, String key, String member) {
		// A missing member or absent key gives null, indistinguishable from a failure.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("zscore", cacheName, realKey);
				return jedisCommands.zscore(realKey, member);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	@Override
	public List<String> blpop(String cacheName, int timeout, String... keys) {
		if (this.isEnabled()) {
			// Declared outside the try as null so the finally block can hand back whichever
			// clients were actually obtained.
			Jedis jedis = null;
			ShardedJedis sharedJedis = null;
			JedisCluster jedisCluster = null;
			JedisSentinel jedisSentinel = null;
			try {
				// All four clients are requested before any is used; the branches below pick the
				// first non-null one in the order cluster, sharded, single, sentinel.
				jedis = redisClientFactory.getConnection();
				sharedJedis = redisClientFactory.getSharedConnection();
				jedisCluster = redisClientFactory.getClusterConnection();
				jedisSentinel = redisClientFactory.getJedisSentinel();
				// Each key is namespaced; a null entry makes genKey throw, which is logged and
				// returns null.
				String[] key = new String[keys.length];
				for (int i = 0; i < key.length; i++) {
					key[i] = genKey(cacheName, keys[i]);
				}
				if (jedisCluster != null) {
					// The timeout is passed as the blocking timeout argument of the Jedis call.
					return jedisCluster.blpop(timeout, key);
				} else if (sharedJedis != null) {
					// With several keys, every shard is asked in turn with the whole key array, so
					// waits add up: three shards with a 2-second timeout can block for up to 6
					// seconds when all lists are empty.
					if (key.length > 1) {
						List<String> data = new ArrayList<String>();
						Iterator<Jedis> it = sharedJedis.getAllShards().iterator();
						while (it.hasNext()) {
							Jedis jed = it.next();
							List<String> reply = jed.blpop(timeout, key);
							if (reply != null) {
								// Each non-null reply holds a key and its popped value, so results
								// from several shards are concatenated as key/value pairs.
								data.addAll(reply);
							}
						}
						return data;
					} else {
						// A single key goes to the shard that owns it. An empty keys argument also
						// lands here and key[0] throws, which is logged and yields null.
						return sharedJedis.getShard(key[0]).blpop(timeout, key);
					}
				} else if (jedis != null) {
					return jedis.blpop(timeout, key);
				} else if (jedisSentinel != null) {
					// The sentinel path passes no timeout, so the timeout is ignored here.
					return jedisSentinel.blpop(key);
				}
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				// Only the single and sharded clients are handed back here; the cluster and
				// sentinel objects are not passed to the factory.
				redisClientFactory.returnConnection(jedis);
				redisClientFactory.returnShareConnection(sharedJedis);
			}
		}
		return null;
	}

	@Override
	public List<String> brpop(String cacheName, int timeout, String... keys) {
		// Mirrors blpop but pops from the tail; the same client order, per-shard loop and finally
		// handling apply.
		if (this.isEnabled()) {
			Jedis jedis = null;
			ShardedJedis sharedJedis = null;
			JedisCluster jedisCluster = null;
			JedisSentinel jedisSentinel = null;
			try {
				jedis = redisClientFactory.getConnection();
				sharedJedis = redisClientFactory.getSharedConnection();
				jedisCluster = redisClientFactory.getClusterConnection();
				jedisSentinel = redisClientFactory.getJedisSentinel();
				String[] key = new String[keys.length];
				for (int i = 0; i < key.length; i++) {
					key[i] = genKey(cacheName, keys[i]);
				}
				if (jedisCluster != null) {
					return jedisCluster.brpop(timeout, key);
				} else if (sharedJedis != null) {
					// With several keys each shard blocks for up to the timeout in turn, and
					// replies are concatenated as key/value pairs.
					if (key.length > 1) {
						List<String> data = new ArrayList<String>();
						Iterator<Jedis> it = sharedJedis.getAllShards().iterator();
						while (it.hasNext()) {
							Jedis jed = it.next();
							List<String> reply = jed.brpop(timeout, key);
							if (reply != null) {
								data.addAll(reply);
							}
						}
						return data;
					} else {
						return sharedJedis.getShard(key[0]).brpop(timeout, key);
					}
				} else if (jedis != null) {
					return jedis.brpop(timeout, key);
				} else if (jedisSentinel != null) {
					// As with blpop, the sentinel call takes no timeout argument.
					return jedisSentinel.brpop(key);
				}
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedis);
				redisClientFactory.returnShareConnection(sharedJedis);
			}
		}
		return null;
	}

	@Override
	public Long del(String cacheName, String key) {
		// The reply is 1 when the key existed and 0 otherwise; the thread cache entry for the key,
		// if any, is not removed.
		if (this.isEnabled()) {
			JedisCommands jedisCommands = redisClientFactory.getJedisCommands();
			try {
				String realKey = genKey(cacheName, key);
				RedisLogger.logCmd("del", cacheName, realKey);
				return jedisCommands.del(realKey);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedisCommands);
			}
		}
		return null;
	}

	@Override
	public Set<String> keys(String cacheName, String pattern) {
		if (this.isEnabled()) {
			Jedis jedis = null;
			ShardedJedis sharedJedis = null;
			JedisCluster jedisCluster = null;
			JedisSentinel jedisSentinel = null;
			try {
				// Logs the caller's pattern, not the namespaced one that is actually sent.
				RedisLogger.logCmd("keys", cacheName, pattern);
				jedis = redisClientFactory.getConnection();
				sharedJedis = redisClientFactory.getSharedConnection();
				jedisCluster = redisClientFactory.getClusterConnection();
				jedisSentinel = redisClientFactory.getJedisSentinel();
				if (jedisCluster != null) {
					// Cluster mode has no single keyspace to scan, so every node pool known to the
					// cluster is queried.
					Map<String, JedisPool> map = jedisCluster.getClusterNodes();
					Iterator<JedisPool> it = map.values().iterator();
					// The pattern is appended after a wildcard: appId shop, cache user and pattern
					// "42" give "shop#user#*42", matching this cache's keys that end in 42; a
					// pattern of "*" matches them all.
					String key = genKey(cacheName, "*") + pattern;
					// A HashSet, so a name reported by more than one node appears once.
					Set<String> data = new HashSet<String>();
					while (it.hasNext()) {
						// Borrows a connection from that node's pool; the finally below closes it
						// so it goes back to the pool even when keys throws.
						Jedis conn = it.next().getResource();
						try {
							Set<String> subKeys = conn.keys(key);
							// Every branch strips the appId#cacheName# prefix.
							data.addAll(buildRealKey(cacheName, subKeys));
						} finally {
							conn.close();
						}
					}
					return data;
				} else if (sharedJedis != null) {
					Set<String> data = new HashSet<String>();
					Iterator<Jedis> it = sharedJedis.getAllShards().iterator();
					while (it.hasNext()) {
						Jedis jed = it.next();
						// Every shard is scanned with the same namespaced pattern and the stripped
						// names are merged into one set.
						data.addAll(buildRealKey(cacheName, jed.keys(genKey(cacheName, "*") + pattern)));
					}
					return data;
				} else if (jedis != null) {
					// A single server holds every key, so one KEYS call covers the cache.
					return buildRealKey(cacheName, jedis.keys(genKey(cacheName, "*") + pattern));
				} else if (jedisSentinel != null) {
					// The sentinel client is scanned with the same namespaced pattern and its
					// results stripped the same way.
					return buildRealKey(cacheName, jedisSentinel.keys(genKey(cacheName, "*") + pattern));
				}
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedis);
				redisClientFactory.returnShareConnection(sharedJedis);
			}
		}
		return null;
	}

	@Override
	public List<String> mget(String cacheName, String... keys) {
		if (this.isEnabled()) {
			Jedis jedis = null;
			ShardedJedis sharedJedis = null;
			JedisCluster jedisCluster = null;
			JedisSentinel jedisSentinel = null;
			try {
				// No single key to report, so null is logged in its place.
				RedisLogger.logCmd("mget", cacheName, null);
				String[] key = new String[keys.length];
				// Keys are namespaced before any client is fetched, so a null entry fails here and
				// returns null without touching Redis.
				for (int i = 0; i < keys.length; i++) {
					key[i] = genKey(cacheName, keys[i]);
				}
				jedis = redisClientFactory.getConnection();
				sharedJedis = redisClientFactory.getSharedConnection();
				jedisCluster = redisClientFactory.getClusterConnection();
				jedisSentinel = redisClientFactory.getJedisSentinel();
				if (jedisCluster != null) {
					// One MGET for all keys; the reply list follows the order of the keys
					// argument.
					return jedisCluster.mget(key);
				} else if (sharedJedis != null) {
					List<String> data = new ArrayList<String>();
					for (String k : key) {
						// Sharded clients take one GET per key, so the list stays aligned with the
						// keys argument and missing keys appear as null.
						data.add(sharedJedis.get(k));
					}
					return data;
				} else if (jedis != null) {
					// A single server answers the whole batch in one MGET.
					return jedis.mget(key);
				} else if (jedisSentinel != null) {
					return jedisSentinel.mget(key);
				}
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedis);
				redisClientFactory.returnShareConnection(sharedJedis);
			}
		}
		return null;
	}

	public String mset(String cacheName, String... keysvalues) {
		if (this.isEnabled()) {
			Jedis jedis = null;
			ShardedJedis sharedJedis = null;
			JedisCluster jedisCluster = null;
			JedisSentinel jedisSentinel = null;
			try {
				RedisLogger.logCmd("mset", cacheName, null);
				// For ("a", "1", "b", "2") both arrays get length 2: key holds the namespaced a
				// and b, value holds "1" and "2".
				String[] key = new String[keysvalues.length / 2];
				String[] value = new String[keysvalues.length / 2];
				// Even positions are keys and odd positions values. With an odd count the last key
				// index falls past the key array, the exception is caught and null is returned
				// before any client is fetched.
				for (int i = 0; i < keysvalues.length; i++) {
					if (i % 2 == 0) {
						key[i / 2] = genKey(cacheName, keysvalues[i]);
					} else {
						value[i / 2] = keysvalues[i];
					}
				}
				jedis = redisClientFactory.getConnection();
				sharedJedis = redisClientFactory.getSharedConnection();
				jedisCluster = redisClientFactory.getClusterConnection();
				jedisSentinel = redisClientFactory.getJedisSentinel();
				// The separate arrays are rebuilt into one interleaved key, value array for a
				// single MSET.
				if (jedisCluster != null) {
					List<String> data = new ArrayList<String>();
					for (int i = 0; i < key.length; i++) {
						data.add(key[i]);
						data.add(value[i]);
					}
					return jedisCluster.mset(data.toArray(new String[0]));
				} else if (sharedJedis != null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < key.length; i++) {
						// Each pair is a separate SET on its owning shard, and the reply strings
						// are concatenated, so two successful pairs return "OKOK"; pairs already
						// written stay written if a later one fails.
						sb.append(sharedJedis.set(key[i], value[i]));
					}
					return sb.toString();
				} else if (jedis != null) {
					List<String> data = new ArrayList<String>();
					for (int i = 0; i < key.length; i++) {
						data.add(key[i]);
						data.add(value[i]);
					}
					// One MSET with the interleaved namespaced keys and values.
					return jedis.mset(data.toArray(new String[0]));
				} else if (jedisSentinel != null) {
					// The sentinel client takes keys and values as two parallel arrays.
					return jedisSentinel.mset(key, value);
				}
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("集中式缓存Redis操作发生异常", e);
				}
			} finally {
				redisClientFactory.returnConnection(jedis);
				redisClientFactory.returnShareConnection(sharedJedis);
			}
		}
		return null;
	}

	@Override
	public boolean isEnabled() {
		// Every command checks this first and, when it is false, returns null without borrowing a
		// client.
		return redisClientFactory.isEnabled();
	}

	/**
	 * Returns an empty set, never null, for a null or empty input.
	 */
	private Set<String> buildRealKey(String cacheName, Set<String> keys) {
		Set<String> result = new HashSet<String>();
		if (keys != null && !keys.isEmpty()) {
			// Built the same way as the prefix in genKey, so for appId shop and cache user it is
			// "shop#user#", ten characters.
			String prefix = getDomainId(cacheName) + "#" + cacheName + "#";
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Each name is cut after the prefix length, so "shop#user#42" becomes "42"; the
				// keys come from a pattern that starts with this prefix.
				result.add(key.substring(prefix.length()));
			}
		}
		return result;
	}

	/**
	 * Produces appId#cacheName#key, for example "shop#user#42", so equal keys in different caches
	 * or applications do not collide.
	 */
	private String genKey(String cacheName, String key) {
		if (cacheName != null && key != null) {
			return getDomainId(cacheName) + "#" + cacheName + "#" + key;
		}
		// A null cacheName or key is refused; callers inside a try turn this into a logged error
		// and a null result.
		throw new RuntimeException("缓存主键不能为空!");
	}

	/**
	 * The appId is looked up through the factory's cache configuration for the given cache name
	 * each time a key is built.
	 */
	private String getDomainId(String cacheName) {
		return redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
	}

}
