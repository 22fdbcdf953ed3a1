/*
 * Gives callers a Redis key-value API in which every key is scoped by a cache name, and works
 * against either one Redis server or a Redis Cluster. The constructor reads the configured address
 * list and builds exactly one client: a JedisPool when one distinct address remains, a
 * JedisCluster when there are several, and neither when the list is empty. Each operation turns
 * cacheName and key into "cacheName#key" through genKey and sends the command through the cluster
 * client if present. Otherwise it borrows a pooled Jedis and hands it back to the factory in
 * finally. Any exception is logged and turned into null, as is a call made when no client exists,
 * so null can mean disabled, failed, or a Redis nil.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.service.cache.IGeneralRedisService;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.tool.StringUtil;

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
import redis.clients.jedis.Tuple;

public class GeneralRedisServiceImpl implements IGeneralRedisService  {
	
    private final static Logger LOG = LoggerFactory.getLogger(RedisServiceImpl.class);
	
	/**
	 * Single-server client; non-null only when the configured list collapses to one distinct
	 * address, and then jedisCluster stays null.
	 */
	private JedisPool jedisPool;

    /**
     * Multi-node client; non-null only when two or more distinct addresses were configured. It
     * routes each command itself, so no connection is borrowed or returned on this path.
     */
    private JedisCluster jedisCluster;

   /**
    * Builds the client in the constructor and takes back each pooled Jedis in every operation's
    * finally block, so it must be set even when no client is created.
    */
   private RedisClientFactory redisClientFactory;

    /**
     * Passes nulls for servers and password, which the main constructor replaces from
     * configuration anyway, and uses the factory's shared default instance.
     */
    public GeneralRedisServiceImpl() {
        this(null, null, RedisClientFactory.getDefaultInstance());
    }

    /**
     * The servers and pwd arguments are overwritten from CacheConfigUtil before they are read, so
     * only redisClientFactory changes the outcome of a call to this constructor.
     */
    public GeneralRedisServiceImpl(String servers, String pwd, final RedisClientFactory redisClientFactory) {
        CacheConfigUtil cacheConfigUtil = new CacheConfigUtil();
        // The cache.redis.server system property is handed to a new CacheConfigUtil before its
        // getters run; what getRedisServers and getRedisPwd return is decided by that class.
        cacheConfigUtil.setRedisServers(System.getProperty("cache.redis.server")); 
        pwd=cacheConfigUtil.getRedisPwd();
        servers=cacheConfigUtil.getRedisServers();
        // A password may follow the address inline: "h1:6379,h2:6379?requirepass=p1" gives servers
        // "h1:6379,h2:6379" and pwd "p1". This replaces whatever getRedisPwd returned.
        if (servers.contains("?requirepass="))
            {
                // The split uses a regex, so the literal question mark is escaped; the part before
                // the marker becomes the address list and the part after becomes the password.
                String[] hosts = servers.split("\\?requirepass=");
                if (hosts != null) {
                    servers = hosts[0];
                    pwd = hosts[1];
                }
            }

        // Both a null and an empty password reach the factory as null.
        if (StringUtil.isEmpty(pwd)) {
            pwd = null;
        }

        // Stored before the emptiness check, so the finally blocks of every operation have a
        // factory even on an instance where isEnabled is false.
        this.redisClientFactory = redisClientFactory;

        // With an empty address string neither client is built, isEnabled returns false, and every
        // operation returns null without contacting Redis.
        if (StringUtil.isNotEmptyString(servers)) {
            // The HashSet drops repeated addresses, so "h1:6379,h1:6379" counts as one entry.
            // Entries are not trimmed, so "h1:6379, h1:6379" stays as two different strings.
            Set<String> set = new HashSet<String>();
            String[] server = servers.split(",");
            for (String s : server) {
                set.add(s);
            }
            // One distinct address gives pool mode, for example "h1:6379" alone. "h1:6379,h2:6379"
            // gives a set of two and a cluster client seeded with both addresses.
            if (set.size() == 1) {
                jedisPool = redisClientFactory.getJedisPool(set.iterator().next().toString(), null, pwd);
            } else {
                jedisCluster = redisClientFactory.getJedisCluster(set, null, pwd);
            }
        }

    }
	

	/**
	 * Each single-key operation below follows this flow. If the client is disabled it returns
	 * null. Otherwise the key is prefixed and the cluster client is used when present; if not, a
	 * pooled connection is used. APPEND creates a missing key; appending "cd" to "ab" stores
	 * "abcd" and returns the new length 4.
	 */
	public Long append(String cacheName, String key, String value) {
		if (isEnabled()) {
        Jedis jedis = null;
        try {
            // The cluster path returns before any pooled connection is borrowed, so jedis is still
            // null when the finally block hands it back.
            if(jedisCluster != null){
              return jedisCluster.append(genKey(cacheName, key), value);
            }
            // The constructor sets at most one client, and isEnabled has already returned true, so
            // reaching this line with a null pool is not expected.
            if(jedisPool == null){
                 return null;
            }
            // The connection borrowed here is handed back in finally whether the command returns
            // or throws, which keeps the pool from running out after failures.
            jedis = jedisPool.getResource();
			return jedis.append(genKey(cacheName, key), value);
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("集中式缓存Redis操作发生异常", e);
			}
		} finally {
            // Runs on every path out of the try block, including the cluster path and the early
            // null return, where jedis was never assigned.
            redisClientFactory.returnConnection(jedis);
		}
		}
		return null;
	}
    /**
     * Redis treats a missing key as 0, so the first decr gives -1. A value that is not an integer
     * makes Redis reply with an error, which is caught and gives null.
     */
    public Long decr(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.decr(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.decr(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }

    /**
     * A key holding "10" decremented by 3 becomes 7. A negative decrement raises the value, and a
     * missing key starts from 0.
     */
    public Long decrBy(String cacheName, String key, long decrement) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.decrBy(genKey(cacheName, key), decrement);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.decrBy(genKey(cacheName, key), decrement);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A Boolean result of false means the prefixed key is absent. A null result never means
     * absent; it only comes from a disabled client or a caught exception.
     */
    public Boolean exists(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.exists(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.exists(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Seconds are counted from now. Redis replies 1 when the timeout was set and 0 when the
     * prefixed key does not exist, so the caller passes the key without its cacheName# prefix.
     */
    public Long expire(String cacheName, String key, int seconds) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.expire(genKey(cacheName, key), seconds);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.expire(genKey(cacheName, key), seconds);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Takes an absolute Unix time in seconds rather than a duration. A time already in the past
     * makes Redis delete the key at once.
     */
    public Long expireAt(String cacheName, String key, long unixTime) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.expireAt(genKey(cacheName, key), unixTime);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.expireAt(genKey(cacheName, key), unixTime);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns null both for a missing key and after a caught failure. Callers that must tell these
     * apart need another check such as exists.
     */
    public String get(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.get(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.get(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Atomically stores the new value and returns the one it replaced, or null if the key had no
     * value before.
     */
    public String getSet(String cacheName, String key, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.getSet(genKey(cacheName, key), value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.getSet(genKey(cacheName, key), value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The offset counts bits from the start of the string value. Reading past the end of the
     * string returns false rather than failing.
     */
    public Boolean getbit(String cacheName, String key, long offset) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.getbit(genKey(cacheName, key), offset);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.getbit(genKey(cacheName, key), offset);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Both offsets are inclusive and negative ones count from the end. For "hello", 0 and -2 give
     * "hell", while 1 and 1 give "e".
     */
    public String getrange(String cacheName, String key, long startOffset, long endOffset) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.getrange(genKey(cacheName, key), startOffset, endOffset);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.getrange(genKey(cacheName, key), startOffset, endOffset);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Only the hash's key is prefixed; field names are sent as given. Redis returns how many of
     * the listed fields existed and were removed, and it deletes the key once the hash is empty.
     */
    public Long hdel(String cacheName, String key, String... fields) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hdel(genKey(cacheName, key), fields);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hdel(genKey(cacheName, key), fields);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Checks one field of the hash stored under the prefixed key. A missing key and a missing
     * field both give false.
     */
    public Boolean hexists(String cacheName, String key, String field) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hexists(genKey(cacheName, key), field);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hexists(genKey(cacheName, key), field);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns null when either the hash or the field is missing, and also after a caught failure.
     */
    public String hget(String cacheName, String key, String field) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hget(genKey(cacheName, key), field);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hget(genKey(cacheName, key), field);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * For a missing key Jedis returns an empty map rather than null, so a null result here points
     * to a disabled client or an error.
     */
    public Map<String, String> hgetAll(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hgetAll(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hgetAll(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A missing field starts at 0. A field holding "5" incremented by 3 becomes 8, and a
     * non-integer field value gives a Redis error that is caught and turned into null.
     */
    public Long hincrBy(String cacheName, String key, String field, long value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hincrBy(genKey(cacheName, key), field, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hincrBy(genKey(cacheName, key), field, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The returned names are the hash fields exactly as stored. Only the outer key carries the
     * cacheName# prefix, so nothing has to be stripped.
     */
    public Set<String> hkeys(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hkeys(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hkeys(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Counts the fields of the hash and gives 0 for a missing key.
     */
    public Long hlen(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hlen(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hlen(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The list has one slot per requested field, in the same order, with null in the slots of
     * missing fields. Three fields of which the middle one is absent give [v1, null, v3].
     */
    public List<String> hmget(String cacheName, String key, String... fields) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hmget(genKey(cacheName, key), fields);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hmget(genKey(cacheName, key), fields);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Writes all map entries into the hash in one command and leaves other fields untouched. Redis
     * replies "OK" on success.
     */
    public String hmset(String cacheName, String key, Map<String, String> hash) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hmset(genKey(cacheName, key), hash);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hmset(genKey(cacheName, key), hash);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Redis returns 1 when the field was newly created and 0 when an existing value was
     * overwritten.
     */
    public Long hset(String cacheName, String key, String field, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hset(genKey(cacheName, key), field, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hset(genKey(cacheName, key), field, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Sets the field only when it does not exist yet: 1 means written, 0 means an existing value
     * was kept unchanged.
     */
    public Long hsetnx(String cacheName, String key, String field, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hsetnx(genKey(cacheName, key), field, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hsetnx(genKey(cacheName, key), field, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns the hash's values in the same order Redis reports its fields, with no field names
     * attached.
     */
    public List<String> hvals(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.hvals(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.hvals(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A missing key becomes 1. Redis refuses a result outside the signed 64-bit range with an
     * error, so incrementing Long.MAX_VALUE gives null here instead of wrapping around.
     */
    public Long incr(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.incr(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.incr(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * With "5" stored, an increment of 3 returns 8. A negative increment counts down, and a
     * non-integer value gives null through the catch block.
     */
    public Long incrBy(String cacheName, String key, long increment) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.incrBy(genKey(cacheName, key), increment);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.incrBy(genKey(cacheName, key), increment);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Index 0 is the head and -1 the tail. An index outside the list, or a missing key, gives
     * null.
     */
    public String lindex(String cacheName, String key, long index) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lindex(genKey(cacheName, key), index);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lindex(genKey(cacheName, key), index);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A missing key counts as an empty list and gives 0; a key holding another type gives a Redis
     * error and so null.
     */
    public Long llen(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.llen(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.llen(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Removes and returns the head element. An empty or missing list gives null, the same result
     * as a failure.
     */
    public String lpop(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lpop(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lpop(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Values are pushed one after another at the head, so pushing "a","b","c" onto an empty list
     * leaves c,b,a. Redis returns the new length, 3 in that case.
     */
    public Long lpush(String cacheName, String key, String... values) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lpush(genKey(cacheName, key), values);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lpush(genKey(cacheName, key), values);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Pushes only when the list already exists; on a missing key nothing is created and Redis
     * returns 0.
     */
    public Long lpushx(String cacheName, String key, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lpushx(genKey(cacheName, key), value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lpushx(genKey(cacheName, key), value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Both ends are inclusive and negatives count from the tail. 0 and -1 return the whole list,
     * and on a,b,c,d the range 1 to 2 gives b,c.
     */
    public List<String> lrange(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lrange(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lrange(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A positive count removes matches from the head, a negative one from the tail, and 0 removes
     * all of them. On a,x,b,x,x, count -2 with "x" removes the last two and returns 2.
     */
    public Long lrem(String cacheName, String key, long count, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lrem(genKey(cacheName, key), count, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lrem(genKey(cacheName, key), count, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Replies "OK" on success. An index outside the list makes Redis reply with an error, which is
     * caught and gives null.
     */
    public String lset(String cacheName, String key, long index, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.lset(genKey(cacheName, key), index, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.lset(genKey(cacheName, key), index, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Keeps only the inclusive range and drops the rest. On a,b,c,d,e, 1 and -2 keep b,c,d, and a
     * range that selects nothing deletes the key.
     */
    public String ltrim(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.ltrim(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.ltrim(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Removes and returns the tail element. An empty or missing list gives null.
     */
    public String rpop(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.rpop(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.rpop(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Appends the values at the tail in the order given, so "a","b","c" end up in that order.
     * Redis returns the new length.
     */
    public Long rpush(String cacheName, String key, String... values) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.rpush(genKey(cacheName, key), values);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.rpush(genKey(cacheName, key), values);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Appends only when the list already exists and returns 0 otherwise, without creating the key.
     */
    public Long rpushx(String cacheName, String key, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.rpushx(genKey(cacheName, key), value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.rpushx(genKey(cacheName, key), value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns how many members were actually new. Adding "a","a","b" to an empty set returns 2
     * because the repeated "a" counts once.
     */
    public Long sadd(String cacheName, String key, String... members) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.sadd(genKey(cacheName, key), members);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.sadd(genKey(cacheName, key), members);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Counts set members and gives 0 for a missing key.
     */
    public Long scard(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.scard(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.scard(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Stores the value with no expiry, replacing any earlier value and type. It also clears a
     * timeout the key had before.
     */
    public String set(String cacheName, String key, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.set(genKey(cacheName, key), value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.set(genKey(cacheName, key), value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns the bit's previous value. Setting a bit past the end grows the string, and the new
     * bits are filled with zeros.
     */
    public Boolean setbit(String cacheName, String key, long offset, boolean value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.setbit(genKey(cacheName, key), offset, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.setbit(genKey(cacheName, key), offset, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A seconds value of 0 is replaced with 60*60*24*30 = 2,592,000 seconds. Any other value,
     * including a negative one, goes to Redis unchanged, and Redis rejects a non-positive expiry
     * with an error that ends as null.
     */
    public String setex(String cacheName, String key, int seconds, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                int second = seconds == 0 ? 60 * 60 * 24 * 30 : seconds;// 如果不传过期时间，默认保存一个月
                if(jedisCluster != null){
                    return jedisCluster.setex(genKey(cacheName, key), second, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.setex(genKey(cacheName, key), second, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Writes only when the key is missing and returns 1 if written, 0 otherwise. Unlike setex, no
     * zero-to-default substitution happens and no expiry is attached.
     */
    public Long setnx(String cacheName, String key, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.setnx(genKey(cacheName, key), value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.setnx(genKey(cacheName, key), value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Overwrites bytes starting at offset and returns the new string length. Writing "x" at offset
     * 6 of "hello" pads one zero byte and returns 7.
     */
    public Long setrange(String cacheName, String key, long offset, String value) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.setrange(genKey(cacheName, key), offset, value);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.setrange(genKey(cacheName, key), offset, value);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Gives false for a missing key as well as for an absent member.
     */
    public Boolean sismember(String cacheName, String key, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.sismember(genKey(cacheName, key), member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.sismember(genKey(cacheName, key), member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A missing key gives an empty set; member names are returned as stored, with no prefix
     * handling.
     */
    public Set<String> smembers(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.smembers(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.smembers(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Sorts the list or set numerically and in ascending order. Any element that does not parse as
     * a number makes Redis reply with an error, which leads to null.
     */
    public List<String> sort(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.sort(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.sort(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Removes one member chosen by Redis and returns it. An empty or missing set gives null.
     */
    public String spop(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.spop(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.spop(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns a member chosen by Redis without removing it, unlike spop.
     */
    public String srandmember(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.srandmember(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.srandmember(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns how many of the listed members were present and removed; absent ones are not
     * counted.
     */
    public Long srem(String cacheName, String key, String... members) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.srem(genKey(cacheName, key), members);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.srem(genKey(cacheName, key), members);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Works like getrange with int offsets: the ends are inclusive and negatives count from the
     * end of the string.
     */
    public String substr(String cacheName, String key, int start, int end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.substr(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.substr(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns the remaining seconds. Redis reports -1 for a key with no expiry and -2 for a
     * missing key, and null here means disabled or failed.
     */
    public Long ttl(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.ttl(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.ttl(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Redis answers with one of "string", "list", "set", "zset" or "hash", or "none" when the
     * prefixed key does not exist.
     */
    public String type(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.type(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.type(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns 1 when the member is new and 0 when only its score was updated.
     */
    public Long zadd(String cacheName, String key, double score, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zadd(genKey(cacheName, key), score, member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zadd(genKey(cacheName, key), score, member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * A null or empty map returns at once. Because the map is keyed by score, one call cannot add
     * two members with the same score; the later put replaces the earlier entry before this method
     * runs.
     */
    public Long zadd(String cacheName, String key, Map<Double, String> scoreMembers) {
        if (isEnabled()) {
            if(scoreMembers == null || scoreMembers.isEmpty()) {
                return null;
            }
            Iterator<Map.Entry<Double, String>> it = scoreMembers.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<Double, String> entry = it.next();
                // Going through the single-member overload gives each entry its own prefixing,
                // command, connection borrow and catch. A failing entry is logged while the rest
                // still run, and nothing makes the entries atomic as a group.
                zadd(cacheName, key, entry.getKey(), entry.getValue());
            }
        }
        return null;
    }
    /**
     * Counts members of the sorted set and gives 0 for a missing key.
     */
    public Long zcard(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zcard(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zcard(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Both bounds are inclusive; with scores 1,2,3 and a range of 1 to 2 the count is 2.
     */
    public Long zcount(String cacheName, String key, double min, double max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zcount(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zcount(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The string bounds accept Redis range syntax: "(" makes a bound exclusive, and "-inf" or
     * "+inf" leave that side open. So "(1" to "3" counts 1 < score <= 3.
     */
    public Long zcount(String cacheName, String key, String min, String max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zcount(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zcount(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Adds to the member's score and returns the new score. A missing member starts at 0, so
     * zincrby 2.5 on it gives 2.5.
     */
    public Double zincrby(String cacheName, String key, double score, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zincrby(genKey(cacheName, key), score, member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zincrby(genKey(cacheName, key), score, member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns members by rank in ascending score order, with both ends inclusive; 0 and -1 give
     * all of them. The LinkedHashSet Jedis returns keeps that order.
     */
    public Set<String> zrange(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrange(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrange(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * offset and count act like SQL LIMIT on the members that match: offset 10 and count 5 return
     * the 11th to 15th matches in ascending score.
     */
    public Set<String> zrangeByScore(String cacheName, String key, double min, double max, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScore(genKey(cacheName, key), min, max, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScore(genKey(cacheName, key), min, max, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns every member whose score lies in the inclusive range, lowest first.
     */
    public Set<String> zrangeByScore(String cacheName, String key, double min, double max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScore(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScore(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Same paging as the double overload, with bounds in Redis range syntax, so "(" makes a bound
     * exclusive and "-inf" or "+inf" leave it open.
     */
    public Set<String> zrangeByScore(String cacheName, String key, String min, String max, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScore(genKey(cacheName, key), min, max, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScore(genKey(cacheName, key), min, max, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String-bound form without paging; "-inf" and "+inf" together return the whole set.
     */
    public Set<String> zrangeByScore(String cacheName, String key, String min, String max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScore(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScore(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Each Tuple carries a member and its score, so callers need no separate zscore calls. offset
     * and count page through the matches in the same way as zrangeByScore.
     */
    public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScoreWithScores(genKey(cacheName, key), min, max, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScoreWithScores(genKey(cacheName, key), min, max, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Same range as the matching zrangeByScore overload, with scores attached to the members.
     */
    public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScoreWithScores(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScoreWithScores(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds with paging; the results are Tuples in ascending score order.
     */
    public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScoreWithScores(genKey(cacheName, key), min, max, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScoreWithScores(genKey(cacheName, key), min, max, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds without paging, returning members together with their scores.
     */
    public Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeByScoreWithScores(genKey(cacheName, key), min, max);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeByScoreWithScores(genKey(cacheName, key), min, max);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Rank range with scores, inclusive at both ends; 0 and 0 return the lowest-scored member and
     * its score.
     */
    public Set<Tuple> zrangeWithScores(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrangeWithScores(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrangeWithScores(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The rank is 0-based in ascending score order. An absent member gives null, which looks the
     * same as a failure.
     */
    public Long zrank(String cacheName, String key, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrank(genKey(cacheName, key), member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrank(genKey(cacheName, key), member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns how many of the listed members were removed; absent members are ignored.
     */
    public Long zrem(String cacheName, String key, String... members) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrem(genKey(cacheName, key), members);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrem(genKey(cacheName, key), members);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Ranks are inclusive and negatives count from the top, so 0 and -1 empty the set while 0 and
     * 0 remove only the lowest member.
     */
    public Long zremrangeByRank(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zremrangeByRank(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zremrangeByRank(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Removes members whose score lies in the inclusive range and returns how many were removed.
     */
    public Long zremrangeByScore(String cacheName, String key, double start, double end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zremrangeByScore(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zremrangeByScore(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The bounds accept Redis range syntax, so "-inf" to "(5" removes every member scoring below
     * 5.
     */
    public Long zremrangeByScore(String cacheName, String key, String start, String end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zremrangeByScore(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zremrangeByScore(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Ranks count from the highest score, so 0 and 0 return the top member and 0 to 2 the top
     * three.
     */
    public Set<String> zrevrange(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrange(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrange(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The max bound comes before min, the reverse of zrangeByScore. Passing them the other way
     * round matches nothing. offset and count page through the results in descending score order.
     */
    public Set<String> zrevrangeByScore(String cacheName, String key, double max, double min, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScore(genKey(cacheName, key), max, min, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScore(genKey(cacheName, key), max, min, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns every member scoring between max and min inclusive, highest first; the argument
     * order is max then min.
     */
    public Set<String> zrevrangeByScore(String cacheName, String key, double max, double min) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScore(genKey(cacheName, key), max, min);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScore(genKey(cacheName, key), max, min);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds in Redis range syntax, max first, with the same offset and count paging.
     */
    public Set<String> zrevrangeByScore(String cacheName, String key, String max, String min, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScore(genKey(cacheName, key), max, min, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScore(genKey(cacheName, key), max, min, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds without paging; "+inf" then "-inf" return the whole set in descending order.
     */
    public Set<String> zrevrangeByScore(String cacheName, String key, String max, String min) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScore(genKey(cacheName, key), max, min);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScore(genKey(cacheName, key), max, min);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Descending range with scores attached, max first, paged by offset and count.
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Descending score range with scores attached, without paging.
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds, max first, paged, returning member and score pairs.
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min, int offset, int count) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min, offset, count);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min, offset, count);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * String bounds, max first, without paging, returning member and score pairs.
     */
    public Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeByScoreWithScores(genKey(cacheName, key), max, min);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Rank range counted from the highest score, with scores; 0 and -1 give the whole set in
     * descending order.
     */
    public Set<Tuple> zrevrangeWithScores(String cacheName, String key, long start, long end) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrangeWithScores(genKey(cacheName, key), start, end);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrangeWithScores(genKey(cacheName, key), start, end);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The rank is 0-based from the highest score, so the top member gets 0. An absent member gives
     * null.
     */
    public Long zrevrank(String cacheName, String key, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zrevrank(genKey(cacheName, key), member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zrevrank(genKey(cacheName, key), member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns the member's score, or null when either the member or the key is missing.
     */
    public Double zscore(String cacheName, String key, String member) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.zscore(genKey(cacheName, key), member);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.zscore(genKey(cacheName, key), member);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * The timeout is in seconds and goes straight to Redis; 0 waits without limit. The
     * pooled connection stays borrowed for the whole wait. The result is [key, value], where key
     * is the full prefixed name cacheName#key, not the name the caller passed.
     */
    public List<String> blpop(String cacheName, int timeout, String... keys) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                // Every key is prefixed before a client is chosen, so a null entry makes genKey
                // throw inside the try and the call ends as null. In cluster mode Redis accepts
                // multi-key commands only when all keys map to one hash slot.
                String[] key = new String[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    key[i] = genKey(cacheName, keys[i]);
                }
                if(jedisCluster != null){
                    return jedisCluster.blpop(timeout, key);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.blpop(timeout, key);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Same as blpop but pops from the tail. The timeout is again in seconds, and the
     * returned key is the prefixed name.
     */
    public List<String> brpop(String cacheName, int timeout, String... keys) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                // The keys are prefixed in the same way as in blpop; the popped key in the reply
                // keeps its cacheName# prefix.
                String[] key = new String[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    key[i] = genKey(cacheName, keys[i]);
                }
                if(jedisCluster != null){
                    return jedisCluster.brpop(timeout, key);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.brpop(timeout, key);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Returns 1 when the prefixed key existed and was removed, 0 otherwise.
     */
    public Long del(String cacheName, String key) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                if(jedisCluster != null){
                    return jedisCluster.del(genKey(cacheName, key));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.del(genKey(cacheName, key));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
	/**
	 * The pattern is appended after "cacheName#*", so it acts as a suffix glob: cacheName "user"
	 * with pattern "1" sends "user#*1", which matches "user#41" and "user#1". Unlike blpop, the
	 * result has the prefix stripped, giving "41" and "1".
	 */
	public Set<String> keys(String cacheName, String pattern) {
		if (isEnabled()) {
        Jedis jedis = null;
        try {
            if(jedisCluster != null){
                // 集群模式下逐个节点查询匹配的key
                Iterator<JedisPool> it = jedisCluster.getClusterNodes().values().iterator();
                // The same full pattern goes to every node; each node matches only the keys it
                // holds.
                String key = genKey(cacheName,"*") + pattern;
                Set<String> result = new HashSet<String>();
                // Each node's connection is closed in the inner finally. An exception on any node
                // leaves the loop and reaches the outer catch, so partial results are discarded
                // and the method returns null.
                while (it.hasNext()) {
                    Jedis conn = it.next().getResource();
                    try {
                        Set<String> subKeys = conn.keys(key);
                        // Merging into one HashSet means a key reported by more than one node
                        // appears only once.
                        result.addAll(buildRealKey(cacheName, subKeys));
                    }finally {
                        conn.close();
                    }
                }
                return result;
            }
            if(jedisPool == null){
                return null;
            }
            jedis = jedisPool.getResource();
            // In pool mode one KEYS command covers the whole keyspace, and its matches are
            // stripped of their prefix in the same way as in cluster mode.
            Set<String> result = jedis.keys(genKey(cacheName,"*") + pattern);
            return buildRealKey(cacheName, result);
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("集中式缓存Redis操作发生异常", e);
			}
		} finally {
            redisClientFactory.returnConnection(jedis);
		}
		}
		return null;
	}
    /**
     * The reply has one slot per key, in the order given, with null for each missing key. All keys
     * are prefixed with the same cacheName.
     */
    public List<String> mget(String cacheName, String... keys) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                String[] key = new String[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    key[i] = genKey(cacheName, keys[i]);
                }
                if(jedisCluster != null){
                    return jedisCluster.mget(key);
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                return jedis.mget(key);
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
    /**
     * Arguments alternate key and value. With cacheName "c", ("a","1","b","2") stores c#a=1 and
     * c#b=2 in one command, and Redis replies "OK".
     */
    public String mset(String cacheName, String... keysvalues) {
        if (isEnabled()) {
            Jedis jedis = null;
            try {
                // Integer division sizes both arrays, so an odd count such as 5 gives length 2,
                // and the fifth argument then indexes past the end. That exception is caught and
                // the method returns null.
                String[] key = new String[keysvalues.length/2];
                String[] value = new String[keysvalues.length/2];
                for (int i = 0; i < keysvalues.length; i++) {
                    if (i % 2 == 0) {
                        key[i/2] = genKey(cacheName, keysvalues[i]);
                    } else {
                        value[i/2] = keysvalues[i];
                    }
                }
                // The arrays are interleaved again into key,value order because that is the form
                // the mset client call takes; only the keys have been changed by prefixing.
                if(jedisCluster != null){
                    List<String> data = new ArrayList<String>();
                    for (int i = 0; i < key.length; i++) {
                        data.add(key[i]);
                        data.add(value[i]);
                    }
                    return jedisCluster.mset(data.toArray(new String[0]));
                }
                if(jedisPool == null){
                    return null;
                }
                jedis = jedisPool.getResource();
                List<String> data = new ArrayList<String>();
                for (int i = 0; i < key.length; i++) {
                    data.add(key[i]);
                    data.add(value[i]);
                }
                return jedis.mset(data.toArray(new String[0]));
            } catch (Exception e) {
                if (LOG.isErrorEnabled()) {
                    LOG.error("集中式缓存Redis操作发生异常", e);
                }
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return null;
    }
	/**
	 * 是否启用
	 */
	public boolean isEnabled() {
		// Only the constructor assigns either field, so the answer is fixed for the life of the
		// instance and every operation checks it first.
		return jedisPool != null || jedisCluster != null;
	}

	/**
	 * 构建真实缓存key,去掉genKey写入的cacheName#前缀
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param keys
	 *            以cacheName#为前缀的缓存key集合
	 * @return 真实缓存key集合
	 */
	private Set<String> buildRealKey(String cacheName, Set<String> keys) {
		// The prefix is removed by length only, and its text is never compared. With cacheName
		// "c", the prefix is "c#" (2 characters), so "c#abc" becomes "abc". A null or empty input
		// gives an empty set.
		Set<String> result = new HashSet<String>();
		if (keys == null || keys.isEmpty()) {
			return result;
		}
		String prefix = cacheName + "#";
		Iterator<String> it = keys.iterator();
		while (it.hasNext()) {
			String key = it.next();
			// substring would throw for a key shorter than the prefix. The keys passed in come
			// from patterns that start with cacheName#, so each one carries the full prefix.
			result.add(key.substring(prefix.length()));
		}
		return result;
	}

	/**
	 * 生成Redis的缓存key[cacheName#key]
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @param key
	 *            缓存主键
	 * @return Redis的缓存key
	 */
	private String genKey(String cacheName, String key) {
		// The exception is thrown inside the caller's try, so a null name or key reaches callers
		// as a logged error and a null result, not as a thrown exception.
		if (cacheName == null || key == null) {
			throw new RuntimeException("缓存主键不能为空!");
		}
		// For example cacheName "user" and key "42" give "user#42"; buildRealKey strips the prefix
		// again by its length.
		return cacheName + "#" + key;
	}

	/**
	 * 获取domainID
	 * 
	 * @param cacheName
	 *            缓存名称
	 * @return domainID
	 */
	private String getDomainId(String cacheName) {
        // Looks up the application id for the cache name through the factory's CacheConfigUtil.
        return redisClientFactory.getCacheConfigUtil().getAppId(cacheName);
    }

	/**
	 * Returns the raw pool, which is null in cluster mode or when disabled. Commands sent through
	 * it get neither the cacheName# prefix nor the error-to-null handling.
	 */
	public JedisPool getJedisPool() {
		return jedisPool;
	}

	/**
	 * Returns the raw cluster client, which is null in single-server mode or when disabled.
	 * Callers using it work with unprefixed keys.
	 */
	public JedisCluster getJedisCluster() {
		return jedisCluster;
	}

}
