/*
 * Routes Redis commands from the Jedis command interfaces to connections that a RedisClientFactory
 * hands out, or to one JedisSentinelPool fixed at construction. Every command borrows through
 * getJedis or a pool's getResource, makes one or more Jedis calls, and gives the connection back
 * through redisClientFactory.returnConnection, whichever source it came from. Multi-key work takes
 * one of three routes. It may pass isKeysInSameSlot and run once on a chosen key's connection. It
 * may be fanned out by AbstractSentinelConnReuser to visitKey callbacks that fill a list, builder
 * or LongValue captured from the enclosing method. It may loop over getSentinelPools. Scripts run
 * only through eval with a hash-tagged first key.
 */
package com.syrotro.ecp.service.cache.impl.redis.sentinel;

import com.syrotro.ecp.service.cache.exception.CacheRuntimeException;
import com.syrotro.ecp.service.cache.impl.redis.RedisClientFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import redis.clients.jedis.BitOP;
import redis.clients.jedis.BitPosParams;
import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.ListPosition;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.jedis.SortingParams;
import redis.clients.jedis.StreamConsumersInfo;
import redis.clients.jedis.StreamEntry;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.StreamGroupInfo;
import redis.clients.jedis.StreamInfo;
import redis.clients.jedis.StreamPendingEntry;
import redis.clients.jedis.Tuple;
import redis.clients.jedis.ZParams;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.commands.MultiKeyCommands;
import redis.clients.jedis.commands.ScriptingCommands;
import redis.clients.jedis.params.GeoRadiusParam;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.params.ZIncrByParams;
import redis.clients.jedis.util.JedisClusterCRC16;

/**
 * Adapts the Jedis command interfaces to sentinel-managed Redis. Each key command borrows a
 * connection chosen by its key and runs one command. It then hands the connection back in finally,
 * so the connection is released even when the command throws. Multi-key commands take one of two
 * paths. Some require all keys to share one cluster slot and run on one connection. Others are
 * split into one command per key through AbstractSentinelConnReuser, and the replies are merged
 * here.
 */
public class JedisSentinel implements JedisCommands, MultiKeyCommands, ScriptingCommands {
    
    /**
     * Used for routing only when jedisSentinelPool is null. It takes back every connection the
     * class borrows, including those from jedisSentinelPool and from the arrays getSentinelPools
     * returns.
     */
    private RedisClientFactory redisClientFactory;
    /**
     * Null unless the two-argument constructor was used. getJedis checks it on every call.
     */
    private JedisSentinelPool jedisSentinelPool;
    
    /**
     * Without a pool, every key command is routed through
     * redisClientFactory.getSentinelConnection.
     */
    public JedisSentinel(RedisClientFactory clientFactory) {
        // The factory is not checked here. A null factory surfaces as NullPointerException on the
        // first command, either in getJedis or in the finally that returns the connection.
        redisClientFactory = clientFactory;
    }
    
    /**
     * With a pool, all key commands use it. keys, echo and psubscribe still walk the factory's
     * pools.
     */
    public JedisSentinel(RedisClientFactory clientFactory, JedisSentinelPool pool) {
        // Delegates so the factory is stored exactly as in the one-argument form before the pool
        // is attached.
        this(clientFactory);
        // A non-null pool switches getJedis to pool mode for every later call, and passing null
        // keeps factory routing.
        jedisSentinelPool = pool;
    }
    
    /**
     * Without a pool from the constructor, the key decides which connection redisClientFactory
     * hands out. With a pool, the key is ignored and every key command goes to that one pool.
     * Either way the connection goes back through redisClientFactory.returnConnection, which every
     * method here does in a finally block.
     */
    private Jedis getJedis(String key) {
        if(null == jedisSentinelPool) {
            // The key goes through untouched, so any slot or hash-tag handling is the factory's.
            // eval is the one caller that passes only the tag instead of a full key.
            return redisClientFactory.getSentinelConnection(key);
        }
        return jedisSentinelPool.getResource();
    }

    /**
     * Returns null for a missing key, as GET does. A key holding another type makes Jedis throw a
     * data exception, and the finally below still returns the connection.
     */
    @Override
    public String get(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.get(key);
        } finally {
            // Runs whether GET returns or throws, so the borrowed connection never stays checked
            // out. Every single-key method below closes with this same step.
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns the Redis type name, with "none" for a key that does not exist.
     */
    @Override
    public String type(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.type(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns the string length after appending. A missing key is created holding just value.
     */
    @Override
    public Long append(String key, String value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.append(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Runs KEYS on every pool from getSentinelPools, ignoring the pool given to the constructor.
     * Results go into a HashSet, so a name found in two pools appears once. Each connection is
     * returned before the next pool is queried. An exception from any pool propagates, and the
     * names gathered so far are dropped.
     */
    @Override
    public Set<String> keys(String pattern) {
        Set<String> keys = new HashSet<String>();
        JedisSentinelPool[] pools = redisClientFactory.getSentinelPools();
        for (JedisSentinelPool pool : pools) {
            // getResource sits outside the try, so if it throws, no returnConnection runs for that
            // pool and the loop ends with the exception.
            Jedis jedis = pool.getResource();
            try {
                // KEYS walks the whole keyspace of that node, so the cost grows with the key count
                // of every pool visited.
                keys.addAll(jedis.keys(pattern));
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return keys;
    }

    /**
     * Plain SET with no condition or expiry. It overwrites any value, drops an existing TTL on the
     * key and replies "OK".
     */
    @Override
    public String set(String key, String value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.set(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * nxxx is matched by substring and case-sensitively. "nx" is checked first, so a value
     * containing both gives NX, and one containing neither gives a plain SET. A null nxxx throws
     * NullPointerException.
     */
    public String set(String key, String value, String nxxx) {
        Jedis jedis = this.getJedis(key);
        try {
            // A fresh SetParams per call, so NX or XX from one call never leaks into the next.
            SetParams setParams = SetParams.setParams();
            if(nxxx.contains("nx")) {
                setParams.nx();
            } else if(nxxx.contains("xx")) {
                setParams.xx();
            }
            // With NX or XX the reply is null when the condition blocks the write, and "OK" when
            // it succeeds.
            return jedis.set(key, value, setParams);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Flags are matched by substring and case-sensitively. "nx" wins over "xx" when both occur,
     * and a value containing neither gives a plain SET. Both setParams and expx must be non-null,
     * because contains is called on them.
     */
    public String set(String key, String value, String setParams, String expx, long time) {
        Jedis jedis = this.getJedis(key);
        try {
            // Built fresh per call like the three-argument form, so flags and expiry from earlier
            // calls are never reused.
            SetParams params = SetParams.setParams();
            if(setParams.contains("nx")) {
                params.nx();
            } else if(setParams.contains("xx")) {
                params.xx();
            }
            // EX takes whole seconds as an int, so time is narrowed with a cast and only values up
            // to Integer.MAX_VALUE pass through unchanged. PX keeps the full long of milliseconds.
            // An expx containing neither "ex" nor "px" sets no expiry.
            if(expx.contains("ex")) {
                params.ex((int)time);
            } else if(expx.contains("px")) {
                params.px(time);
            }
            // The condition and the expiry travel in one SET, so the key cannot be left written
            // without its TTL.
            return jedis.set(key, value, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Single-key EXISTS on the key's own connection, returning whether the key is present.
     */
    @Override
    public Boolean exists(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.exists(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Counts the keys that exist, sending one EXISTS per visited key.
     */
    @Override
    public Long exists(String... keys) {
        // LongValue is a mutable holder because the anonymous visitor can only capture final
        // locals. The same holder backs del, pfcount and msetnx.
        final LongValue exist = new LongValue(0L);
        // Each visitKey call whose key is present adds exactly 1, so the total equals the number
        // of visits that found their key.
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                if(jedis.exists(key)) exist.incr(1L);
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        // Read only after visitKeys returns. If any key's EXISTS throws, the exception propagates
        // and the partial count is discarded.
        return exist.getValue();
    }

    /**
     * Returns the sorted elements. The source list, set or sorted set itself is not modified.
     */
    @Override
    public List<String> sort(String key, SortingParams sortingParameters) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sort(key, sortingParameters);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by key. dstkey is written through that same connection.
     */
    @Override
    public Long sort(String key, String dstkey) {
        Jedis jedis =  this.getJedis(key);
        try {
            // With a destination, SORT stores the result in dstkey and replies with the number of
            // stored elements instead of the elements.
            return jedis.sort(key, dstkey);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by key. dstkey is written through that same connection.
     */
    @Override
    public Long sort(String key, SortingParams sortingParameters, String dstkey) {
        Jedis jedis = this.getJedis(key);
        try {
            // Same store form, with the ordering, limits and patterns from sortingParameters
            // applied before the result is written.
            return jedis.sort(key, sortingParameters, dstkey);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Default SORT compares elements as numbers in ascending order. Non-numeric elements make
     * Redis reply with an error, because this overload cannot ask for ALPHA.
     */
    @Override
    public List<String> sort(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sort(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Null on either side returns null without touching Redis. The connection is picked by oldkey
     * alone, and newkey is sent on that same connection.
     */
    @Override
    public String rename(String oldkey, String newkey) {
        if(oldkey == null || newkey == null) return null;
        // Checked before any connection is borrowed, so a failing pair costs no round trip and
        // needs no returnConnection.
        if(!isKeysInSameSlot(oldkey, newkey)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(oldkey);
        try {
            // RENAME overwrites an existing newkey and replies with a Redis error when oldkey does
            // not exist.
            return jedis.rename(oldkey, newkey);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when an expiry was removed, and 0 when the key had none or does not exist.
     */
    @Override
    public Long persist(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.persist(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when the timeout was set and 0 when the key is missing. seconds is an int, so this
     * form cannot send more than Integer.MAX_VALUE seconds.
     */
    @Override
    public Long expire(String key, int seconds) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.expire(key, seconds);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Millisecond counterpart of expire. The long argument is not bound by the int limit of the
     * seconds form.
     */
    @Override
    public Long pexpire(String key, long milliseconds) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.pexpire(key, milliseconds);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * unixTime is an absolute moment in seconds since the epoch, and a moment already past deletes
     * the key at once.
     */
    @Override
    public Long expireAt(String key, long unixTime) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.expireAt(key, unixTime);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Absolute expiry in epoch milliseconds, the millisecond counterpart of expireAt.
     */
    @Override
    public Long pexpireAt(String key, long millisecondsTimestamp) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.pexpireAt(key, millisecondsTimestamp);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Remaining life in seconds. The reply is -1 when the key has no expiry and -2 when the key
     * does not exist.
     */
    @Override
    public Long ttl(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.ttl(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same as ttl but in milliseconds, with the same -1 and -2 markers.
     */
    @Override
    public Long pttl(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.pttl(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns the bit's previous value. Setting a bit past the end grows the string and pads it
     * with zero bytes.
     */
    @Override
    public Boolean setbit(String key, long offset, boolean value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.setbit(key, offset, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The bit arrives as a string and is passed on unchanged, and Redis accepts only "0" or "1"
     * for it.
     */
    @Override
    public Boolean setbit(String key, long offset, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.setbit(key, offset, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Offsets past the end of the string, and missing keys, read as false.
     */
    @Override
    public Boolean getbit(String key, long offset) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.getbit(key, offset);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Overwrites bytes from offset and returns the new length. Any gap before offset is filled
     * with zero bytes.
     */
    @Override
    public Long setrange(String key, long offset, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.setrange(key, offset, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Both offsets are inclusive and may be negative to count from the end, so 0 and -1 return the
     * whole string.
     */
    @Override
    public String getrange(String key, long startOffset, long endOffset) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.getrange(key, startOffset, endOffset);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Writes the new value and returns the old one in a single command, or null when the key was
     * absent.
     */
    @Override
    public String getSet(String key, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.getSet(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when the key was created and 0 when it already existed. Unlike set with "nx", this
     * form cannot attach an expiry.
     */
    @Override
    public Long setnx(String key, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.setnx(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Writes value and a TTL in whole seconds as one command, so the key never exists without its
     * expiry.
     */
    @Override
    public String setex(String key, int seconds, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.setex(key, seconds, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Like setex, with the TTL given in milliseconds.
     */
    @Override
    public String psetex(String key, long milliseconds, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.psetex(key, milliseconds, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Subtracts integer from the stored 64-bit value. A missing key starts at 0, so decrBy by 5 on
     * a new key returns -5.
     */
    @Override
    public Long decrBy(String key, long integer) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.decrBy(key, integer);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same as decrBy with 1, and the reply is the value after the decrement.
     */
    @Override
    public Long decr(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.decr(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Adds integer to the stored 64-bit value, and a missing key starts at 0. A value that is not
     * an integer makes Redis reply with an error.
     */
    @Override
    public Long incrBy(String key, long integer) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.incrBy(key, integer);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Floating-point increment, and a missing key starts at 0, so 1.5 on a new key returns 1.5.
     */
    @Override
    public Double incrByFloat(String key, double value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.incrByFloat(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same as incrBy with 1. Two calls on a new key return 1 and then 2.
     */
    @Override
    public Long incr(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.incr(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inclusive start and end like getrange, limited to int offsets.
     */
    @Override
    public String substr(String key, int start, int end) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.substr(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when field is new and 0 when an existing field was overwritten.
     */
    @Override
    public Long hset(String key, String field, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hset(key, field, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Null when either the key or the field is missing.
     */
    @Override
    public String hget(String key, String field) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hget(key, field);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Writes field only when it is absent, returning 1 when it wrote and 0 when the field already
     * existed.
     */
    @Override
    public Long hsetnx(String key, String field, String value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hsetnx(key, field, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Every entry of hash goes in one command to the key's connection, so the fields land
     * together.
     */
    @Override
    public String hmset(String key, Map<String, String> hash) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hmset(key, hash);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * One value per requested field in request order, with null in the slot of each missing field.
     */
    @Override
    public List<String> hmget(String key, String... fields) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hmget(key, fields);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Integer increment of one field. A missing field starts at 0, so hincrBy by 3 on a new field
     * returns 3.
     */
    @Override
    public Long hincrBy(String key, String field, long value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hincrBy(key, field, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Floating-point increment of one field, and a missing field starts at 0.
     */
    @Override
    public Double hincrByFloat(String key, String field, double value) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hincrByFloat(key, field, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * False for a missing key as well as for a missing field.
     */
    @Override
    public Boolean hexists(String key, String field) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hexists(key, field);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns how many of the given fields were removed. Fields that were not present are not
     * counted.
     */
    @Override
    public Long hdel(String key, String... field) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hdel(key, field);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Number of fields, and 0 for a missing key.
     */
    @Override
    public Long hlen(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hlen(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns an empty set for a missing key.
     */
    @Override
    public Set<String> hkeys(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hkeys(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns an empty list for a missing key.
     */
    @Override
    public List<String> hvals(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hvals(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The whole hash comes back in a single reply and is built into one map.
     */
    @Override
    public Map<String, String> hgetAll(String key) {
        Jedis jedis =  this.getJedis(key);
        try {
            return jedis.hgetAll(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Appends the values in argument order and returns the list length afterwards.
     */
    @Override
    public Long rpush(String key, String... string) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.rpush(key, string);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Each value is pushed onto the head in turn, so lpush("k", "a", "b") leaves b in front of a.
     */
    @Override
    public Long lpush(String key, String... string) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lpush(key, string);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 0 for a missing key.
     */
    @Override
    public Long llen(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.llen(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Indexes are inclusive and negative ones count from the end, so 0 and -1 return the whole
     * list.
     */
    @Override
    public List<String> lrange(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lrange(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Keeps only the inclusive range and drops the rest. A range lying wholly outside the list
     * empties it and removes the key.
     */
    @Override
    public String ltrim(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.ltrim(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Null when index falls outside the list.
     */
    @Override
    public String lindex(String key, long index) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lindex(key, index);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Fails with a Redis error when index is out of range, and never grows the list.
     */
    @Override
    public String lset(String key, long index, String value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lset(key, index, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * A positive count removes matches from the head and a negative count removes them from the
     * tail. A count of 0 removes every match, and the reply is the number removed.
     */
    @Override
    public Long lrem(String key, long count, String value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lrem(key, count, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Null when the list is empty or missing.
     */
    @Override
    public String lpop(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lpop(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Tail counterpart of lpop, and also null when nothing is there.
     */
    @Override
    public String rpop(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.rpop(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns the number of members newly added. Members already present are not counted.
     */
    @Override
    public Long sadd(String key, String... member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sadd(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns the whole set in one reply, and an empty set for a missing key.
     */
    @Override
    public Set<String> smembers(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.smembers(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Counts only the members that were present and removed.
     */
    @Override
    public Long srem(String key, String... member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.srem(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Removes and returns one random member, or null when the set is empty.
     */
    @Override
    public String spop(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.spop(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Removes up to count random members, and fewer come back when the set is smaller than count.
     */
    @Override
    public Set<String> spop(String key, long count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.spop(key, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 0 for a missing key.
     */
    @Override
    public Long scard(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.scard(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * False for a missing key as well as for an absent member.
     */
    @Override
    public Boolean sismember(String key, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sismember(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns a random member without removing it.
     */
    @Override
    public String srandmember(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.srandmember(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * A positive count returns distinct members. A negative count returns exactly that many
     * members in absolute value, and members may repeat.
     */
    @Override
    public List<String> srandmember(String key, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.srandmember(key, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 0 for a missing key.
     */
    @Override
    public Long strlen(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.strlen(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * ZAddParams can add NX, XX or CH, which decide whether existing members are updated and
     * whether the reply counts changed members or only new ones.
     */
    @Override
    public Long zadd(String key, double score, String member, ZAddParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zadd(key, score, member, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when member is new and 0 when only its score changed.
     */
    @Override
    public Long zadd(String key, double score, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zadd(key, score, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * All members of scoreMembers are added in one command, and the reply counts only new members.
     */
    @Override
    public Long zadd(String key, Map<String, Double> scoreMembers) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zadd(key, scoreMembers);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Map form taking the same ZAddParams flags as the single-member overload.
     */
    @Override
    public Long zadd(String key, Map<String, Double> scoreMembers, ZAddParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zadd(key, scoreMembers, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inclusive ranks in ascending score order, so 0 and -1 cover the whole sorted set.
     */
    @Override
    public Set<String> zrange(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrange(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Counts only the members that were present and removed.
     */
    @Override
    public Long zrem(String key, String... member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrem(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * ZIncrByParams adds an NX or XX condition to the increment of member.
     */
    @Override
    public Double zincrby(String key, double score, String member, ZIncrByParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zincrby(key, score, member, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Adds score to member, creating member with that score when absent, and returns the new
     * score.
     */
    @Override
    public Double zincrby(String key, double score, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zincrby(key, score, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * 0-based rank in ascending score order, or null when member is absent.
     */
    @Override
    public Long zrank(String key, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrank(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Rank counted from the highest score, or null when member is absent.
     */
    @Override
    public Long zrevrank(String key, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrank(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inclusive ranks counted from the highest score.
     */
    @Override
    public Set<String> zrevrange(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrange(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same ranks as zrange, with each member paired with its score in a Tuple.
     */
    @Override
    public Set<Tuple> zrangeWithScores(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeWithScores(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same ranks as zrevrange, with scores attached.
     */
    @Override
    public Set<Tuple> zrevrangeWithScores(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeWithScores(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 0 for a missing key.
     */
    @Override
    public Long zcard(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zcard(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Null when member is absent.
     */
    @Override
    public Double zscore(String key, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zscore(key, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Both numeric bounds are inclusive.
     */
    @Override
    public Long zcount(String key, double min, double max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zcount(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * String bounds allow an exclusive form such as "(5" and the open ends "-inf" and "+inf".
     */
    @Override
    public Long zcount(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zcount(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * offset and count page through the matches in the manner of LIMIT.
     */
    @Override
    public Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScore(key, min, max, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inclusive numeric bounds in ascending score order.
     */
    @Override
    public Set<String> zrangeByScore(String key, double min, double max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScore(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * String bounds accept "(" for exclusive and "-inf" or "+inf" for open ends.
     */
    @Override
    public Set<String> zrangeByScore(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScore(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Numeric bounds with LIMIT-style paging by offset and count.
     */
    @Override
    public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScore(key, min, max, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * max comes before min in the arguments, matching ZREVRANGEBYSCORE, and results run from high
     * scores to low.
     */
    @Override
    public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScore(key, max, min, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending order with string bounds, so exclusive "(" forms are allowed.
     */
    @Override
    public Set<String> zrevrangeByScore(String key, String max, String min) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScore(key, max, min);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending string bounds with LIMIT-style paging.
     */
    @Override
    public Set<String> zrevrangeByScore(String key, String max, String min, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScore(key, max, min, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending order between inclusive numeric bounds.
     */
    @Override
    public Set<String> zrevrangeByScore(String key, double max, double min) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScore(key, max, min);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Ascending string-bounded range, with each member returned alongside its score.
     */
    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScoreWithScores(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Ascending numeric range, with each member returned alongside its score.
     */
    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScoreWithScores(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Numeric range with paging and scores.
     */
    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScoreWithScores(key, min, max, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * String-bounded range with paging and scores.
     */
    @Override
    public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByScoreWithScores(key, min, max, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending string-bounded range with scores, taking max before min.
     */
    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScoreWithScores(key, max, min);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending string-bounded range with paging and scores.
     */
    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScoreWithScores(key, max, min, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending numeric range with paging and scores.
     */
    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScoreWithScores(key, max, min, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending numeric range with scores.
     */
    @Override
    public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByScoreWithScores(key, max, min);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Removes by inclusive rank, so 0 and 0 remove only the lowest-scored member. The reply is the
     * number removed.
     */
    @Override
    public Long zremrangeByRank(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zremrangeByRank(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * String score bounds, where "(" makes a bound exclusive.
     */
    @Override
    public Long zremrangeByScore(String key, String start, String end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zremrangeByScore(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inclusive numeric score bounds, and the reply is the number removed.
     */
    @Override
    public Long zremrangeByScore(String key, double start, double end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zremrangeByScore(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Lex bounds start with "[" or "(", or are "-" or "+". The ordering holds only when all
     * members share one score.
     */
    @Override
    public Long zlexcount(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zlexcount(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Lex range with LIMIT-style paging.
     */
    @Override
    public Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByLex(key, min, max, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Ascending lex range between the given bounds.
     */
    @Override
    public Set<String> zrangeByLex(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrangeByLex(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending lex range, taking max before min.
     */
    @Override
    public Set<String> zrevrangeByLex(String key, String max, String min) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByLex(key, max, min);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Descending lex range with paging.
     */
    @Override
    public Set<String> zrevrangeByLex(String key, String max, String min, int offset, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zrevrangeByLex(key, max, min, offset, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Removes the members that fall in the lex range and returns how many were removed.
     */
    @Override
    public Long zremrangeByLex(String key, String min, String max) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zremrangeByLex(key, min, max);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Inserts before or after the first occurrence of pivot. Returns -1 when pivot is not found
     * and 0 when the key is missing.
     */
    @Override
    public Long linsert(String key, ListPosition where, String pivot, String value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.linsert(key, where, pivot, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Pushes only onto an existing list. For a missing key it returns 0 and creates nothing.
     */
    @Override
    public Long lpushx(String key, String... string) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.lpushx(key, string);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Tail counterpart of lpushx, with the same rule that nothing is created for a missing key.
     */
    @Override
    public Long rpushx(String key, String... string) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.rpushx(key, string);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Each key gets its own BLPOP with the full timeout, and every reply is appended to one list.
     * A call can therefore pop from more than one list. The result holds key/value pairs in visit
     * order rather than the single pair of one BLPOP.
     */
    @Override
    public List<String> blpop(final int timeout, String... keys) {
        final List<String> list = new ArrayList<String>();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // Each key waits the full timeout seconds on its own, and 0 means wait
                // indefinitely. The worst-case total wait is therefore timeout times the number of
                // keys.
                List<String> reply = jedis.blpop(timeout, key);
                // A key whose wait ran out gives no reply, and nothing is added for it.
                if (reply != null) {
                    list.addAll(reply);
                }
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return list;
    }

    /**
     * Single-key BLPOP. The reply is the key followed by the popped value, or null when the
     * timeout passes.
     */
    @Override
    public List<String> blpop(int timeout, String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.blpop(timeout, key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * All args are keys. The timeout is fixed at 2 per key, and BLPOP counts it in seconds.
     */
    @Override
    public List<String> blpop(String... args) {
        final List<String> list = new ArrayList<String>();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index,  String key) {
                // Every key waits its own 2 seconds, so three empty keys hold the caller for about
                // 6 seconds.
                List<String> reply = jedis.blpop(2, key);
                if (reply != null) {
                    list.addAll(reply);
                }
            }
        };
        connReuser.visitKeys(redisClientFactory, args);
        return list;
    }

    /**
     * Single-key form with the same fixed 2-second timeout.
     */
    public List<String> blpop(String arg) {
        Jedis jedis = this.getJedis(arg);
        try {
            // Null when nothing arrives within the 2 seconds.
            return jedis.blpop(2, arg);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Single-key BRPOP with the same reply shape as blpop.
     */
    @Override
    public List<String> brpop(int timeout, String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.brpop(timeout, key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same per-key splitting as blpop(int, String...), popping from the right instead.
     */
    @Override
    public List<String> brpop(final int timeout, String... keys) {
        final List<String> list = new ArrayList<String>();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // As in blpop, every key waits its own full timeout, so the waits add up.
                List<String> reply = jedis.brpop(timeout, key);
                if (reply != null) {
                    list.addAll(reply);
                }
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return list;
    }
    
    /**
     * All args are keys, each with the fixed 2-second timeout.
     */
    @Override
    public List<String> brpop(String... args) {
        final List<String> list = new ArrayList<String>();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // Each key waits 2 seconds, and a key that times out adds nothing.
                List<String> reply = jedis.brpop(2, key);
                if (reply != null) {
                    list.addAll(reply);
                }
            }
        };
        connReuser.visitKeys(redisClientFactory, args);
        return list;
    }

    /**
     * Single-key form with the same fixed 2-second timeout.
     */
    public List<String> brpop(String arg) {
        Jedis jedis = this.getJedis(arg);
        try {
            // Null when nothing arrives within the 2 seconds.
            return jedis.brpop(2, arg);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when the key existed and was removed, and 0 otherwise.
     */
    @Override
    public Long del(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.del(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Each key is deleted with its own DEL and the per-key replies are summed, so the result is
     * the number of keys that existed.
     */
    @Override
    public Long del(String... keys) {
        final LongValue longValue = new LongValue(0L);
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // DEL on one key replies 0 or 1, so each visit adds at most 1. Deleting a, b and c
                // where only b exists gives 1.
                longValue.incr(jedis.del(key));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return longValue.getValue();
    }

    /**
     * Sends ECHO to every pool from getSentinelPools, ignoring the pool given to the constructor.
     * The replies are joined with no separator, so "hi" with two pools returns "hihi".
     */
    @Override
    public String echo(String string) {
        JedisSentinelPool[] pools = redisClientFactory.getSentinelPools();
        StringBuilder resp = new StringBuilder();
        for (JedisSentinelPool pool : pools) {
            // Borrowed outside the try, so a failing getResource skips returnConnection and aborts
            // the whole join.
            Jedis jedis = pool.getResource();
            try {
                resp.append(jedis.echo(string));
            } finally {
                redisClientFactory.returnConnection(jedis);
            }
        }
        return resp.toString();
    }

    /**
     * Moves the key to database dbIndex on the same server. Returns 0 when the target already
     * holds the key or the source lacks it.
     */
    @Override
    public Long move(String key, int dbIndex) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.move(key, dbIndex);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * start and end are inclusive byte offsets, and negative ones count from the end.
     */
    @Override
    public Long bitcount(String key, long start, long end) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.bitcount(key, start, end);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Counts the set bits across the whole string, and 0 for a missing key.
     */
    @Override
    public Long bitcount(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.bitcount(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * BitPosParams limits the search to a byte range.
     */
    @Override
    public Long bitpos(String key, boolean value, BitPosParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.bitpos(key, value, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Position of the first bit equal to value, searching the whole string.
     */
    @Override
    public Long bitpos(String key, boolean value) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.bitpos(key, value);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The int cursor is sent as its decimal string, and 0 starts a new iteration.
     */
    public ScanResult<Entry<String, String>> hscan(String key, int cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.hscan(key, String.valueOf(cursor));
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * ScanParams adds MATCH and COUNT. The returned cursor is "0" when the iteration is complete.
     */
    @Override
    public ScanResult<Entry<String, String>> hscan(String key, String cursor, ScanParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.hscan(key, cursor, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Pass back the cursor from each result until it returns as "0" to visit every field.
     */
    @Override
    public ScanResult<Entry<String, String>> hscan(String key, String cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.hscan(key, cursor);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Continue with the returned cursor until it comes back as "0".
     */
    @Override
    public ScanResult<String> sscan(String key, String cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sscan(key, cursor);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * MATCH filters after fetching, so a page may be empty while the cursor is still nonzero.
     */
    @Override
    public ScanResult<String> sscan(String key, String cursor, ScanParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sscan(key, cursor, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The int cursor is sent as its decimal string, and 0 starts a new iteration.
     */
    public ScanResult<String> sscan(String key, int cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.sscan(key, String.valueOf(cursor));
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Continue with the returned cursor until it comes back as "0". Each element is a member with
     * its score.
     */
    @Override
    public ScanResult<Tuple> zscan(String key, String cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zscan(key, cursor);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * MATCH and COUNT from ScanParams apply to members, and scores come back in each Tuple.
     */
    @Override
    public ScanResult<Tuple> zscan(String key, String cursor, ScanParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zscan(key, cursor, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The int cursor is sent as its decimal string, and 0 starts a new iteration.
     */
    public ScanResult<Tuple> zscan(String key, int cursor) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.zscan(key, String.valueOf(cursor));
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns 1 when the HyperLogLog's internal registers changed, and 0 otherwise.
     */
    @Override
    public Long pfadd(String key, String... elements) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.pfadd(key, elements);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Approximate count of distinct elements for one key, and 0 for a missing key.
     */
    @Override
    public long pfcount(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.pfcount(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Sums each key's own cardinality estimate, so an element held under several keys is counted
     * once per key. With a {x, y} and b {y, z} the result is 4, whereas PFCOUNT over both keys
     * together estimates their union as 3.
     */
    @Override
    public long pfcount(String... keys) {
        final LongValue count = new LongValue(0L);
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                count.incr(jedis.pfcount(key));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return count.getValue();
    }

    /**
     * Longitude comes before latitude. The reply is the number of members newly added.
     */
    @Override
    public Long geoadd(String key, double longitude,
            double latitude, String member) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geoadd(key, longitude, latitude, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Every member of the map is added in one command.
     */
    @Override
    public Long geoadd(String key, Map<String, GeoCoordinate> memberCoordinateMap) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geoadd(key, memberCoordinateMap);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Distance between two members in unit, or null when either member is missing.
     */
    @Override
    public Double geodist(String key, String member1, String member2,
            GeoUnit unit) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geodist(key, member1, member2, unit);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same distance, in metres, the default unit.
     */
    @Override
    public Double geodist(String key, String member1, String member2) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geodist(key, member1, member2);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * One 11-character geohash string per member in argument order, with null for missing members.
     */
    @Override
    public List<String> geohash(String key, String... members) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geohash(key, members);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * One coordinate per member in argument order, with null for missing members.
     */
    @Override
    public List<GeoCoordinate> geopos(String key, String... members) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.geopos(key, members);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Members within radius of the given point, with radius measured in unit.
     */
    @Override
    public List<GeoRadiusResponse> georadius(String key, double longitude,
            double latitude, double radius, GeoUnit unit) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.georadius(key, longitude, latitude, radius, unit);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * GeoRadiusParam can request distances, coordinates, a sort order and a count limit.
     */
    @Override
    public List<GeoRadiusResponse> georadius(String key, double longitude,
            double latitude, double radius, GeoUnit unit,
            GeoRadiusParam param) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.georadius(key, longitude, latitude, radius, unit, param);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Uses the stored position of member as the centre of the search.
     */
    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String member,
            double radius, GeoUnit unit) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.georadiusByMember(key, member, radius, unit);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same member-centred search, with the GeoRadiusParam options of georadius.
     */
    @Override
    public List<GeoRadiusResponse> georadiusByMember(String key, String member,
            double radius, GeoUnit unit, GeoRadiusParam param) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.georadiusByMember(key, member, radius, unit, param);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * arguments are raw subcommands such as GET u8 0, all sent in one command, so they apply
     * together to the key.
     */
    @Override
    public List<Long> bitfield(String key, String... arguments) {
        Jedis jedis = this.getJedis(key);
        try {
            return jedis.bitfield(key, arguments);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Null or empty keys return null, not an empty list. A missing key adds a null entry, since
     * GET returns null for it. Values are appended in the order visitKey is called, and index is
     * not used to place them.
     */
    @Override
    public List<String> mget(final String... keys) {
        if(null == keys || 0 == keys.length) return null;
        final List<String> list = new ArrayList<String>();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                list.add(jedis.get(key));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        // The list is filled only inside visitKeys, so an exception from any key discards the
        // values already read.
        return list;
    }

    /**
     * Splits alternating arguments into parallel arrays: ("a","1","b","2") gives keys [a, b] and
     * values [1, 2]. The count must be even. With five arguments both arrays hold 2 entries, and
     * the fifth argument at i = 4 targets index 2 and throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String mset(String... keysvalues) {
        String[] keys = new String[keysvalues.length/2];
        String[] values = new String[keysvalues.length/2];
        for(int i=0;i<keysvalues.length;i++) {
            if(i%2 == 0) {
                keys[i/2] = keysvalues[i];
            } else {
                values[i/2] = keysvalues[i];
            }
        }
        return mset(keys, values);
    }

    /**
     * Each pair is written with its own SET through visitKeys, so the writes are separate commands
     * rather than one atomic MSET. index picks both the key and its value, so values must be at
     * least as long as keys. The reply is every SET reply joined with no separator, so three
     * successful keys give "OKOKOK".
     */
    public String mset(final String[] keys, final String[] values) {
        final StringBuilder resp = new StringBuilder();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // keys drives the visit, so entries of values beyond keys.length are never
                // written.
                resp.append(jedis.set(keys[index], values[index]));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return resp.toString();
    }

    /**
     * Same pair split as mset(String...), with the same even-length requirement.
     */
    @Override
    public Long msetnx(String... keysvalues) {
        String[] keys = new String[keysvalues.length/2];
        String[] values = new String[keysvalues.length/2];
        for(int i=0;i<keysvalues.length;i++) {
            if(i%2 == 0) {
                keys[i/2] = keysvalues[i];
            } else {
                values[i/2] = keysvalues[i];
            }
        }
        // Each pair goes through its own one-pair MSETNX, which replies 1 when the key was set and
        // 0 when it already existed. The sum therefore ranges from 0 to the number of pairs. Three
        // pairs of which two were new give 2.
        final LongValue resp = new LongValue(0L);
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                resp.incr(jedis.msetnx(keys[index], values[index]));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return resp.getValue();
    }

    /**
     * Same null handling, slot check and oldkey routing as rename.
     */
    @Override
    public Long renamenx(String oldkey, String newkey) {
        if(oldkey == null || newkey == null) return null;
        if(!isKeysInSameSlot(oldkey, newkey)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(oldkey);
        try {
            // Replies 1 when the key was renamed and 0 when newkey already existed.
            return jedis.renamenx(oldkey, newkey);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by srckey. dstkey is sent on that same connection.
     */
    @Override
    public String rpoplpush(String srckey, String dstkey) {
        Jedis jedis = this.getJedis(srckey);
        try {
            // Pops the tail of srckey and pushes it onto the head of dstkey, returning the moved
            // element, or null when srckey is empty.
            return jedis.rpoplpush(srckey, dstkey);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Returns true when every key maps to the same Redis Cluster slot as first.
     * JedisClusterCRC16.getSlot hashes only the {hash tag} part when one is present, so
     * "order{7}:a" and "order{7}:b" always match. An empty keys array passes. Callers that pass
     * keys[0] as first also compare it with itself, which always matches.
     */
    private boolean isKeysInSameSlot(String first, String... keys) {
        // getSlot takes CRC16 of the key, or of its hash tag, modulo 16384, so every slot lies
        // between 0 and 16383.
        int lastSlot = JedisClusterCRC16.getSlot(first);
        for (String key : keys) {
            int currentSlot = JedisClusterCRC16.getSlot(key);
            if(currentSlot != lastSlot) return false;
            // Reaching this line means the slots matched. lastSlot therefore keeps the slot of
            // first, and each key is compared against it.
            lastSlot = currentSlot;
        }
        return true;
    }

    /**
     * Null or empty keys return null. The connection is picked by keys[0], and every key must
     * share its slot.
     */
    @Override
    public Set<String> sdiff(String... keys) {
        if(null == keys || 0 == keys.length) return null;
        if(!isKeysInSameSlot(keys[0], keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(keys[0]);
        try {
            // Returns the members of keys[0] that appear in no later key. A missing key counts as
            // an empty set.
            return jedis.sdiff(keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by dstkey, which must share a slot with every source key. Null or empty keys return
     * null.
     */
    @Override
    public Long sdiffstore(String dstkey, String... keys) {
        if(null == keys || 0 == keys.length) return null;
        // dstkey is the reference slot, so it need not be one of the source keys.
        if(!isKeysInSameSlot(dstkey, keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Overwrites dstkey with the difference and returns the size of the stored set.
            return jedis.sdiffstore(dstkey, keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same null, slot and keys[0] routing rules as sdiff.
     */
    @Override
    public Set<String> sinter(String... keys) {
        if(null == keys || 0 == keys.length) return null;
        if(!isKeysInSameSlot(keys[0], keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(keys[0]);
        try {
            // Any missing key counts as empty, which makes the intersection empty.
            return jedis.sinter(keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same null, slot and dstkey routing rules as sdiffstore.
     */
    @Override
    public Long sinterstore(String dstkey, String... keys) {
        if(null == keys || 0 == keys.length) return null;
        if(!isKeysInSameSlot(dstkey, keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Replaces any previous value of dstkey with the intersection and returns its size.
            return jedis.sinterstore(dstkey, keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * A null srckey or dstkey returns null. After the slot check the command is routed by srckey.
     */
    @Override
    public Long smove(String srckey, String dstkey, String member) {
        if(srckey == null || dstkey == null) return null;
        if(!isKeysInSameSlot(srckey, dstkey)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(srckey);
        try {
            // Returns 1 when member was moved and 0 when it was not in srckey.
            return jedis.smove(srckey, dstkey, member);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same null, slot and keys[0] routing rules as sdiff.
     */
    @Override
    public Set<String> sunion(String... keys) {
        if(null == keys || 0 == keys.length) return null;
        if(!isKeysInSameSlot(keys[0], keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(keys[0]);
        try {
            // Union of all keys, with missing keys counting as empty.
            return jedis.sunion(keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * A null dstkey also returns null. Otherwise the rules of sdiffstore apply.
     */
    @Override
    public Long sunionstore(String dstkey, String... keys) {
        if(null == dstkey || null == keys || 0 == keys.length) return null;
        if(!isKeysInSameSlot(dstkey, keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Overwrites dstkey with the union and returns its size.
            return jedis.sunionstore(dstkey, keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * WATCH is sent per key through visitKeys, and the replies are joined with no separator.
     */
    @Override
    public String watch(String... keys) {
        final StringBuilder watched = new StringBuilder();
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // WATCH replies "OK", so watching two keys returns "OKOK".
                watched.append(jedis.watch(key));
            }
        };
        connReuser.visitKeys(redisClientFactory, keys);
        return watched.toString();
    }

    /**
     * Always throws CacheRuntimeException with ecp.cache.0067, the code the slot checks raise, and
     * sends nothing to Redis.
     */
    @Override
    public String unwatch() {
        throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
    }

    /**
     * Routed by dstkey. The source sets are sent on that same connection.
     */
    @Override
    public Long zinterstore(String dstkey, ZParams params, String... sets) {
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Stores the intersection of sets in dstkey with the weights and aggregation from
            // params, and returns the size stored.
            return jedis.zinterstore(dstkey, params, sets);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by dstkey, like the ZParams overload.
     */
    @Override
    public Long zinterstore(String dstkey, String... sets) {
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Without ZParams the scores of matching members are summed in the stored
            // intersection.
            return jedis.zinterstore(dstkey, sets);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Routed by dstkey. The source sets are sent on that same connection.
     */
    @Override
    public Long zunionstore(String dstkey, String... sets) {
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Stores the union, summing the scores of members found in several sets, and returns
            // its size.
            return jedis.zunionstore(dstkey, sets);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Routed by dstkey, like the overload without ZParams.
     */
    @Override
    public Long zunionstore(String dstkey, ZParams params, String... sets) {
        Jedis jedis = this.getJedis(dstkey);
        try {
            // Union stored in dstkey, with weights and aggregation taken from params.
            return jedis.zunionstore(dstkey, params, sets);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by source once source and destination are found to share a slot.
     */
    @Override
    public String brpoplpush(String source, String destination, int timeout) {
        if(!isKeysInSameSlot(source, destination)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(source);
        try {
            // Waits up to timeout seconds while source is empty and then returns null. A timeout
            // of 0 waits indefinitely.
            return jedis.brpoplpush(source, destination, timeout);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * The channel name is used as the routing key, so the message is published only on the
     * connection that name selects.
     */
    @Override
    public Long publish(String channel, String message) {
        Jedis jedis = this.getJedis(channel);
        try {
            // The reply counts the subscribers that received the message.
            return jedis.publish(channel, message);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Channel names are routed like keys, and each is subscribed with the shared jedisPubSub.
     * Jedis.subscribe blocks the calling thread until the listener unsubscribes, so a visitKey
     * call does not return while its subscription is live.
     */
    @Override
    public void subscribe(final JedisPubSub jedisPubSub, String... channels) {
        AbstractSentinelConnReuser connReuser = new AbstractSentinelConnReuser() {
            @Override
            public void visitKey(Jedis jedis, int index, String key) {
                // One channel per visit. Because this call blocks, a later channel is subscribed
                // only after the previous subscription ends.
                jedis.subscribe(jedisPubSub, key);
            }
        };
        connReuser.visitKeys(redisClientFactory, channels);
    }

    /**
     * Subscribes to the same patterns on every pool from getSentinelPools, ignoring the
     * constructor pool. Each psubscribe blocks until jedisPubSub unsubscribes. Only then is that
     * connection returned and the next pool reached.
     */
    @Override
    public void psubscribe(final JedisPubSub jedisPubSub, String... patterns) {
        JedisSentinelPool[] pools = redisClientFactory.getSentinelPools();
        for (JedisSentinelPool pool : pools) {
            // Starts as null so the finally block still runs when getResource throws. In that case
            // returnConnection receives null.
            Jedis jedis = null;
            try {
                jedis = pool.getResource();
                // Every pattern goes in one call to each pool, so that pool's subscription covers
                // all the patterns together.
                jedis.psubscribe(jedisPubSub, patterns);
            } finally {
                redisClientFactory.returnConnection(jedis);
            }            
        }
    }

    /**
     * No key applies, so an empty name is passed to getJedis and the command runs against that
     * single connection. Unlike keys(), the other pools are not consulted.
     */
    @Override
    public String randomKey() {
        Jedis jedis = this.getJedis("");
        try {
            // Null when that connection's database holds no keys.
            return jedis.randomKey();
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Routed by destKey, and every srcKey must share its slot. An empty srcKeys passes the check.
     */
    @Override
    public Long bitop(BitOP op, String destKey, String... srcKeys) {
        if(!isKeysInSameSlot(destKey, srcKeys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(destKey);
        try {
            // The result is stored in destKey. The reply is its length in bytes, which equals the
            // length of the longest source.
            return jedis.bitop(op, destKey, srcKeys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Scans only the single connection that getJedis returns for an empty name, not every pool.
     */
    @Override
    public ScanResult<String> scan(String cursor) {
        Jedis jedis = this.getJedis("");
        try {
            // A full iteration repeats the call with each returned cursor until the cursor comes
            // back as "0".
            return jedis.scan(cursor);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Same single-connection scope as scan(String).
     */
    @Override
    public ScanResult<String> scan(String cursor, ScanParams params) {
        Jedis jedis = this.getJedis("");
        try {
            // MATCH filters keys after they are fetched, so a page can be empty while the cursor
            // is still nonzero.
            return jedis.scan(cursor, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * The int cursor is sent as its decimal string. As in the String overloads, 0 starts a new
     * iteration.
     */
    public ScanResult<String> scan(int cursor) {
        Jedis jedis = this.getJedis("");
        try {
            return jedis.scan(String.valueOf(cursor));
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Routed by destkey, and every source key must share its slot.
     */
    @Override
    public String pfmerge(String destkey, String... sourcekeys) {
        if(!isKeysInSameSlot(destkey, sourcekeys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(destkey);
        try {
            // Merges the source estimates into destkey and replies "OK".
            return jedis.pfmerge(destkey, sourcekeys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * keys must hold at least one element, since keys[0] is read before any check. keys[0] picks
     * the connection, and the other keys must share its slot.
     */
    @Override
    public Long unlink(String... keys) {
        String destkey = keys[0];
        if(!isKeysInSameSlot(destkey, keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(destkey);
        try {
            // UNLINK reclaims memory in the background and returns the number of keys removed.
            return jedis.unlink(keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    /**
     * Same rules as unlink(String...): at least one key, routed by keys[0].
     */
    @Override
    public Long touch(String... keys) {
        String destkey = keys[0];
        if(!isKeysInSameSlot(destkey, keys)) {
            throw new CacheRuntimeException("ecp.cache.0067"); //集群环境下操作的多个key必须存储在集群的同一个slot中
        }
        Jedis jedis = this.getJedis(destkey);
        try {
            // Updates each key's last access time and returns how many of the keys exist.
            return jedis.touch(keys);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    @Override
    public List<Entry<String, List<StreamEntry>>> xread(int count, long block,
            Entry<String, StreamEntryID>... streams) {
        return null;
    }

    @Override
    public List<Entry<String, List<StreamEntry>>> xreadGroup(String groupname,
            String consumer, int count, long block, boolean noAck,
            Entry<String, StreamEntryID>... streams) {
        return null;
    }

    @Override
    public String set(String key, String value, SetParams params) {
        Jedis jedis = this.getJedis(key);
        try {
            // params is passed through unchanged, so NX, XX, EX and PX combine exactly as the
            // caller built them.
            return jedis.set(key, value, params);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public byte[] dump(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns the value in Redis's serialized form, or null when the key is missing.
            return jedis.dump(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public String restore(String key, int ttl, byte[] serializedValue) {
        Jedis jedis = this.getJedis(key);
        try {
            // ttl is in milliseconds, and 0 means no expiry. Redis replies with an error when key
            // already exists.
            return jedis.restore(key, ttl, serializedValue);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public String restoreReplace(String key, int ttl, byte[] serializedValue) {
        Jedis jedis = this.getJedis(key);
        try {
            // Like restore, but an existing key is replaced instead of causing an error.
            return jedis.restoreReplace(key, ttl, serializedValue);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }
    
    @Override
    public Long touch(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns 1 when the key exists and 0 otherwise.
            return jedis.touch(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Long hset(String key, Map<String, String> hash) {
        Jedis jedis = this.getJedis(key);
        try {
            // Writes every entry in one command and returns the number of fields newly created.
            return jedis.hset(key, hash);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Tuple zpopmax(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Removes and returns the highest-scored member together with its score.
            return jedis.zpopmax(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Set<Tuple> zpopmax(String key, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            // Removes up to count members, highest scores first.
            return jedis.zpopmax(key, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Tuple zpopmin(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Removes and returns the lowest-scored member together with its score.
            return jedis.zpopmin(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Set<Tuple> zpopmin(String key, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            // Removes up to count members, lowest scores first.
            return jedis.zpopmin(key, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Long unlink(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Single-key UNLINK, returning 1 when the key existed.
            return jedis.unlink(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key,
            double longitude, double latitude, double radius, GeoUnit unit) {
        Jedis jedis = this.getJedis(key);
        try {
            // Read-only form of georadius, which takes no store option.
            return jedis.georadiusReadonly(key, longitude, latitude, radius, unit);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<GeoRadiusResponse> georadiusReadonly(String key,
            double longitude, double latitude, double radius, GeoUnit unit,
            GeoRadiusParam param) {
        Jedis jedis = this.getJedis(key);
        try {
            // Read-only form with the GeoRadiusParam options.
            return jedis.georadiusReadonly(key, longitude, latitude, radius, unit, param);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key,
            String member, double radius, GeoUnit unit) {
        Jedis jedis = this.getJedis(key);
        try {
            // Read-only search centred on an existing member.
            return jedis.georadiusByMemberReadonly(key, member, radius, unit);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<GeoRadiusResponse> georadiusByMemberReadonly(String key,
            String member, double radius, GeoUnit unit, GeoRadiusParam param) {
        Jedis jedis = this.getJedis(key);
        try {
            // Read-only member-centred search with GeoRadiusParam options.
            return jedis.georadiusByMemberReadonly(key, member, radius, unit, param);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<Long> bitfieldReadonly(String key, String... arguments) {
        Jedis jedis = this.getJedis(key);
        try {
            // The read-only form accepts only GET subcommands.
            return jedis.bitfieldReadonly(key, arguments);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Long hstrlen(String key, String field) {
        Jedis jedis = this.getJedis(key);
        try {
            // Length of the field's value, and 0 when the key or the field is missing.
            return jedis.hstrlen(key, field);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public StreamEntryID xadd(String key, StreamEntryID id,
            Map<String, String> hash) {
        Jedis jedis = this.getJedis(key);
        try {
            // Passing StreamEntryID.NEW_ENTRY as id lets Redis assign one. The reply is the id
            // actually used.
            return jedis.xadd(key, id, hash);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public StreamEntryID xadd(String key, StreamEntryID id,
            Map<String, String> hash, long maxLen, boolean approximateLength) {
        Jedis jedis = this.getJedis(key);
        try {
            // maxLen trims the stream as part of the add. approximateLength uses the "~" form,
            // which lets Redis keep somewhat more than maxLen entries.
            return jedis.xadd(key, id, hash, maxLen, approximateLength);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Long xlen(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Number of entries in the stream, and 0 for a missing key.
            return jedis.xlen(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamEntry> xrange(String key, StreamEntryID start,
            StreamEntryID end, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            // Both ids are inclusive, and at most count entries are returned.
            return jedis.xrange(key, start, end, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamEntry> xrevrange(String key, StreamEntryID end,
            StreamEntryID start, int count) {
        Jedis jedis = this.getJedis(key);
        try {
            // end comes before start, and entries are returned newest first.
            return jedis.xrevrange(key, end, start, count);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public long xack(String key, String group, StreamEntryID... ids) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns how many of the ids were acknowledged and removed from the group's pending
            // list.
            return jedis.xack(key, group, ids);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public String xgroupCreate(String key, String groupname, StreamEntryID id,
            boolean makeStream) {
        Jedis jedis = this.getJedis(key);
        try {
            // makeStream adds MKSTREAM, so a missing stream is created instead of causing an
            // error.
            return jedis.xgroupCreate(key, groupname, id, makeStream);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public String xgroupSetID(String key, String groupname, StreamEntryID id) {
        Jedis jedis = this.getJedis(key);
        try {
            // Moves the group's last-delivered id to id.
            return jedis.xgroupSetID(key, groupname, id);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public long xgroupDestroy(String key, String groupname) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns 1 when the group existed and was destroyed, and 0 otherwise.
            return jedis.xgroupDestroy(key, groupname);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public Long xgroupDelConsumer(String key, String groupname,
            String consumername) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns the number of pending entries the consumer held when it was removed.
            return jedis.xgroupDelConsumer(key, groupname, consumername);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamPendingEntry> xpending(String key, String groupname,
            StreamEntryID start, StreamEntryID end, int count,
            String consumername) {
        Jedis jedis = this.getJedis(key);
        try {
            // Lists at most count pending entries between start and end, limited to consumername.
            return jedis.xpending(key, groupname, start, end, count, consumername);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public long xdel(String key, StreamEntryID... ids) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns the number of entries actually deleted.
            return jedis.xdel(key, ids);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public long xtrim(String key, long maxLen, boolean approximate) {
        Jedis jedis = this.getJedis(key);
        try {
            // Trims to maxLen entries and returns how many were evicted. approximate uses the "~"
            // form.
            return jedis.xtrim(key, maxLen, approximate);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamEntry> xclaim(String key, String group,
            String consumername, long minIdleTime, long newIdleTime,
            int retries, boolean force, StreamEntryID... ids) {
        Jedis jedis = this.getJedis(key);
        try {
            // Transfers the pending entries idle for at least minIdleTime to consumername and
            // returns the claimed entries.
            return jedis.xclaim(key, group, consumername, minIdleTime, newIdleTime, retries, force, ids);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public StreamInfo xinfoStream(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // Returns the stream's length, groups and first and last entries.
            return jedis.xinfoStream(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamGroupInfo> xinfoGroup(String key) {
        Jedis jedis = this.getJedis(key);
        try {
            // One entry per consumer group of the stream.
            return jedis.xinfoGroup(key);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    @Override
    public List<StreamConsumersInfo> xinfoConsumers(String key, String group) {
        Jedis jedis = this.getJedis(key);
        try {
            // One entry per consumer in group.
            return jedis.xinfoConsumers(key, group);
        } finally {
            redisClientFactory.returnConnection(jedis);
        }
    }

    /**
     * Only eval(String, List, List) is routed. This overload always throws ecp.cache.0066 with its
     * own signature as the detail.
     */
    @Override
    public Object eval(String script, int keyCount, String... params) {
        throw new CacheRuntimeException("ecp.cache.0066", "eval(String script, int keyCount, String... params)");
    }

    /**
     * Only this eval overload runs a script. It routes by the hash tag of the first key, which is
     * the text between the first '{' and the first '}'. For "myKey{myTag}" the tag is "myTag", and
     * getJedis receives "myTag" rather than the whole key. Only the first key is inspected. The
     * remaining keys and all args go unchanged to that same connection.
     */
    @Override
    public Object eval(String script, List<String> keys, List<String> args) {
        if(keys.size() > 0) {
            String firstKey = keys.get(0);
            int index1 = firstKey.indexOf('{');
            int index2 = firstKey.indexOf('}');
            // index2 >= index1 also proves index2 is not -1. A key without both braces, or one
            // like "a}b{c" where '}' comes before '{', falls through to the exception below.
            if(index1 >=0 && index2 >= index1) {
                // Takes the text between the braces. For "a{b}c{d}" only "b" is used, because
                // indexOf finds the first of each brace.
                String hashTag = firstKey.substring(index1 + 1, index2);
                Jedis jedis = this.getJedis(hashTag);
                try {
                    // The full keys list is sent, so the script sees every key and not just the
                    // tag.
                    return jedis.eval(script, keys, args);
                } finally {
                    redisClientFactory.returnConnection(jedis);
                }
            } else {
                throw new CacheRuntimeException("ecp.cache.0066", "请为key[" + firstKey + "]指定{hash_tag}");
            }
        }
        // Reached only when keys is empty. A null list throws NullPointerException at keys.size()
        // instead.
        throw new CacheRuntimeException("ecp.cache.0066", "请至少指定一个带{hash_tag}的key,如myKey{myTag}");
    }

    /**
     * Always throws ecp.cache.0066 naming this signature.
     */
    @Override
    public Object eval(String script) {
        throw new CacheRuntimeException("ecp.cache.0066", "eval(String script)");
    }

    /**
     * Always throws ecp.cache.0066 naming this signature.
     */
    @Override
    public Object evalsha(String sha1) {
        throw new CacheRuntimeException("ecp.cache.0066", "evalsha(String sha1)");
    }

    /**
     * Always throws ecp.cache.0066 naming this signature. Scripts run only through eval with a
     * hash-tagged key list.
     */
    @Override
    public Object evalsha(String sha1, List<String> keys, List<String> args) {
        throw new CacheRuntimeException("ecp.cache.0066", "evalsha(String sha1, List<String> keys, List<String> args)");
    }

    /**
     * Always throws ecp.cache.0066 naming this signature.
     */
    @Override
    public Object evalsha(String sha1, int keyCount, String... params) {
        throw new CacheRuntimeException("ecp.cache.0066", "evalsha(String sha1, int keyCount, String... params)");
    }

    @Override
    public Boolean scriptExists(String sha1) {
        return null;
    }
    
    @Override
    public List<Boolean> scriptExists(String... sha1) {
        return null;
    }

    @Override
    public String scriptLoad(String script) {
        return null;
    }
}
