/*
 * Makes a Redis cluster usable through the single-connection command interface by forwarding each
 * command, arguments unchanged, to the wrapped cluster client, which picks the node from the key's
 * hash slot. A few commands are not taken from the cluster client: they borrow a connection to the
 * node serving the key's slot through getConnection, run the command there and close the
 * connection at once. The only state is the cluster client, so calls need no particular order and
 * can be mixed freely. Every command here names exactly one key, so none of them spans nodes.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.BitPosParams;
import redis.clients.jedis.GeoCoordinate;
import redis.clients.jedis.GeoRadiusResponse;
import redis.clients.jedis.GeoUnit;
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
import redis.clients.jedis.params.GeoRadiusParam;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.params.ZAddParams;
import redis.clients.jedis.params.ZIncrByParams;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.commands.JedisCommands;
import redis.clients.jedis.util.JedisClusterCRC16;

/**
 * Presents a JedisCluster as JedisCommands, so cluster mode is driven through the same command
 * interface as the pooled and sharded connections.
 */
public class JedisClusterWrapper implements JedisCommands {

	/**
	 * The wrapper keeps nothing else, so its concurrency behaviour is whatever the cluster client
	 * provides; assigned once and never replaced.
	 */
	private final JedisCluster jedisCluster;

	/**
	 * The argument is not checked: a null client only shows up as a NullPointerException on the
	 * first command. The wrapper never closes the client, so its lifetime stays with whoever built
	 * it.
	 */
	public JedisClusterWrapper(JedisCluster jedisCluster) {
		this.jedisCluster = jedisCluster;
	}

	/**
	 * A connection to the node that serves the key's slot, for the commands that JedisCluster does
	 * not offer; closing it returns it to that node's pool.
	 */
	private Jedis getConnection(String key) {
		// The slot is CRC16 of the key modulo 16384; when the key has a hash tag only the text
		// inside the braces is hashed, so "{order}:1" and "{order}:2" land on the same slot and
		// node. Commands sent on this connection go straight to that node and bypass the cluster
		// client's redirect handling, so a redirection the node returns reaches the caller as an
		// error.
		return jedisCluster.getConnectionFromSlot(JedisClusterCRC16.getSlot(key));
	}

	/**
	 * Forwarded as is; the cluster client resolves the node from the key and follows MOVED and ASK
	 * redirections itself.
	 */
	@Override
	public String set(String key, String value) {
		return jedisCluster.set(key, value);
	}

	/**
	 * With the nx or xx option Redis may decline the write and answer nil, which arrives here as
	 * null instead of "OK".
	 */
	@Override
	public String set(String key, String value, SetParams params) {
		return jedisCluster.set(key, value, params);
	}

	@Override
	public String get(String key) {
		return jedisCluster.get(key);
	}

	@Override
	public Boolean exists(String key) {
		return jedisCluster.exists(key);
	}

	@Override
	public Long persist(String key) {
		return jedisCluster.persist(key);
	}

	@Override
	public String type(String key) {
		return jedisCluster.type(key);
	}

	@Override
	public byte[] dump(String key) {
		return jedisCluster.dump(key);
	}

	/**
	 * Fails when the key already exists, whereas restoreReplace overwrites it; ttl is in
	 * milliseconds and 0 means no expiry.
	 */
	@Override
	public String restore(String key, int ttl, byte[] serializedValue) {
		return jedisCluster.restore(key, ttl, serializedValue);
	}

	@Override
	public String restoreReplace(String key, int ttl, byte[] serializedValue) {
		// Try-with-resources closes the borrowed connection, returning it to its node's pool, even
		// when the command throws; without it the pool would drain. The result is read before the
		// close.
		try (Jedis jedis = getConnection(key)) {
			return jedis.restoreReplace(key, ttl, serializedValue);
		}
	}

	/**
	 * Relative seconds; pexpire takes relative milliseconds, expireAt absolute Unix seconds and
	 * pexpireAt absolute Unix milliseconds. At Unix time 1000, expire(k, 60) and expireAt(k, 1060)
	 * set the same deadline.
	 */
	@Override
	public Long expire(String key, int seconds) {
		return jedisCluster.expire(key, seconds);
	}

	@Override
	public Long pexpire(String key, long milliseconds) {
		return jedisCluster.pexpire(key, milliseconds);
	}

	@Override
	public Long expireAt(String key, long unixTime) {
		return jedisCluster.expireAt(key, unixTime);
	}

	@Override
	public Long pexpireAt(String key, long millisecondsTimestamp) {
		return jedisCluster.pexpireAt(key, millisecondsTimestamp);
	}

	/**
	 * Redis answers -2 for a missing key and -1 for a key with no expiry; pttl uses the same
	 * codes.
	 */
	@Override
	public Long ttl(String key) {
		return jedisCluster.ttl(key);
	}

	@Override
	public Long pttl(String key) {
		return jedisCluster.pttl(key);
	}

	@Override
	public Long touch(String key) {
		return jedisCluster.touch(key);
	}

	@Override
	public Boolean setbit(String key, long offset, boolean value) {
		return jedisCluster.setbit(key, offset, value);
	}

	@Override
	public Boolean setbit(String key, long offset, String value) {
		return jedisCluster.setbit(key, offset, value);
	}

	@Override
	public Boolean getbit(String key, long offset) {
		return jedisCluster.getbit(key, offset);
	}

	@Override
	public Long setrange(String key, long offset, String value) {
		return jedisCluster.setrange(key, offset, value);
	}

	/**
	 * Both offsets are inclusive and negative ones count from the end: for "hello", getrange(0, 1)
	 * gives "he" and getrange(-3, -1) gives "llo".
	 */
	@Override
	public String getrange(String key, long startOffset, long endOffset) {
		return jedisCluster.getrange(key, startOffset, endOffset);
	}

	@Override
	public String getSet(String key, String value) {
		return jedisCluster.getSet(key, value);
	}

	/**
	 * Returns 1 when the value was stored and 0 when the key already existed, in which case the
	 * old value is kept.
	 */
	@Override
	public Long setnx(String key, String value) {
		return jedisCluster.setnx(key, value);
	}

	@Override
	public String setex(String key, int seconds, String value) {
		return jedisCluster.setex(key, seconds, value);
	}

	@Override
	public String psetex(String key, long milliseconds, String value) {
		return jedisCluster.psetex(key, milliseconds, value);
	}

	/**
	 * A missing key counts as 0, so decrBy on a missing key with 5 leaves -5; a value that is not
	 * an integer makes Redis answer with an error.
	 */
	@Override
	public Long decrBy(String key, long decrement) {
		return jedisCluster.decrBy(key, decrement);
	}

	@Override
	public Long decr(String key) {
		return jedisCluster.decr(key);
	}

	@Override
	public Long incrBy(String key, long increment) {
		return jedisCluster.incrBy(key, increment);
	}

	@Override
	public Double incrByFloat(String key, double increment) {
		return jedisCluster.incrByFloat(key, increment);
	}

	@Override
	public Long incr(String key) {
		return jedisCluster.incr(key);
	}

	@Override
	public Long append(String key, String value) {
		return jedisCluster.append(key, value);
	}

	@Override
	public String substr(String key, int start, int end) {
		return jedisCluster.substr(key, start, end);
	}

	/**
	 * Returns the number of fields that were new; overwriting an existing field counts 0. hmset
	 * answers "OK" instead of a count.
	 */
	@Override
	public Long hset(String key, String field, String value) {
		return jedisCluster.hset(key, field, value);
	}

	@Override
	public Long hset(String key, Map<String, String> hash) {
		return jedisCluster.hset(key, hash);
	}

	@Override
	public String hget(String key, String field) {
		return jedisCluster.hget(key, field);
	}

	@Override
	public Long hsetnx(String key, String field, String value) {
		return jedisCluster.hsetnx(key, field, value);
	}

	@Override
	public String hmset(String key, Map<String, String> hash) {
		return jedisCluster.hmset(key, hash);
	}

	@Override
	public List<String> hmget(String key, String... fields) {
		return jedisCluster.hmget(key, fields);
	}

	@Override
	public Long hincrBy(String key, String field, long value) {
		return jedisCluster.hincrBy(key, field, value);
	}

	@Override
	public Double hincrByFloat(String key, String field, double value) {
		// Borrowed per call and given back by the try block, as in restoreReplace.
		try (Jedis jedis = getConnection(key)) {
			return jedis.hincrByFloat(key, field, value);
		}
	}

	@Override
	public Boolean hexists(String key, String field) {
		return jedisCluster.hexists(key, field);
	}

	@Override
	public Long hdel(String key, String... field) {
		return jedisCluster.hdel(key, field);
	}

	@Override
	public Long hlen(String key) {
		return jedisCluster.hlen(key);
	}

	@Override
	public Set<String> hkeys(String key) {
		return jedisCluster.hkeys(key);
	}

	@Override
	public List<String> hvals(String key) {
		return jedisCluster.hvals(key);
	}

	@Override
	public Map<String, String> hgetAll(String key) {
		return jedisCluster.hgetAll(key);
	}

	@Override
	public Long rpush(String key, String... string) {
		return jedisCluster.rpush(key, string);
	}

	@Override
	public Long lpush(String key, String... string) {
		return jedisCluster.lpush(key, string);
	}

	@Override
	public Long llen(String key) {
		return jedisCluster.llen(key);
	}

	/**
	 * The stop index is inclusive and -1 means the last element: for the list [a, b, c], lrange(0,
	 * 1) gives [a, b] and lrange(0, -1) the whole list.
	 */
	@Override
	public List<String> lrange(String key, long start, long stop) {
		return jedisCluster.lrange(key, start, stop);
	}

	@Override
	public String ltrim(String key, long start, long stop) {
		return jedisCluster.ltrim(key, start, stop);
	}

	@Override
	public String lindex(String key, long index) {
		return jedisCluster.lindex(key, index);
	}

	@Override
	public String lset(String key, long index, String value) {
		return jedisCluster.lset(key, index, value);
	}

	/**
	 * A positive count removes that many matches from the head, a negative one from the tail, 0
	 * removes all: lrem(k, -2, "x") drops the last two "x".
	 */
	@Override
	public Long lrem(String key, long count, String value) {
		return jedisCluster.lrem(key, count, value);
	}

	@Override
	public String lpop(String key) {
		return jedisCluster.lpop(key);
	}

	@Override
	public String rpop(String key) {
		return jedisCluster.rpop(key);
	}

	@Override
	public Long sadd(String key, String... member) {
		return jedisCluster.sadd(key, member);
	}

	@Override
	public Set<String> smembers(String key) {
		return jedisCluster.smembers(key);
	}

	@Override
	public Long srem(String key, String... member) {
		return jedisCluster.srem(key, member);
	}

	@Override
	public String spop(String key) {
		return jedisCluster.spop(key);
	}

	/**
	 * Removes up to count random members; on a missing key the result is empty.
	 */
	@Override
	public Set<String> spop(String key, long count) {
		return jedisCluster.spop(key, count);
	}

	@Override
	public Long scard(String key) {
		return jedisCluster.scard(key);
	}

	@Override
	public Boolean sismember(String key, String member) {
		return jedisCluster.sismember(key, member);
	}

	@Override
	public String srandmember(String key) {
		return jedisCluster.srandmember(key);
	}

	/**
	 * A negative count may return the same member more than once, giving exactly |count| results;
	 * a positive count gives distinct members, at most the set size.
	 */
	@Override
	public List<String> srandmember(String key, int count) {
		return jedisCluster.srandmember(key, count);
	}

	@Override
	public Long strlen(String key) {
		return jedisCluster.strlen(key);
	}

	@Override
	public Long zadd(String key, double score, String member) {
		return jedisCluster.zadd(key, score, member);
	}

	/**
	 * nx only adds new members, xx only updates existing ones; the result counts added members, or
	 * changed ones when ch is set.
	 */
	@Override
	public Long zadd(String key, double score, String member, ZAddParams params) {
		return jedisCluster.zadd(key, score, member, params);
	}

	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers) {
		return jedisCluster.zadd(key, scoreMembers);
	}

	@Override
	public Long zadd(String key, Map<String, Double> scoreMembers, ZAddParams params) {
		return jedisCluster.zadd(key, scoreMembers, params);
	}

	@Override
	public Set<String> zrange(String key, long start, long stop) {
		return jedisCluster.zrange(key, start, stop);
	}

	@Override
	public Long zrem(String key, String... members) {
		return jedisCluster.zrem(key, members);
	}

	@Override
	public Double zincrby(String key, double increment, String member) {
		return jedisCluster.zincrby(key, increment, member);
	}

	@Override
	public Double zincrby(String key, double increment, String member, ZIncrByParams params) {
		return jedisCluster.zincrby(key, increment, member, params);
	}

	/**
	 * Ranks are 0-based from the lowest score; a member that is absent gives null.
	 */
	@Override
	public Long zrank(String key, String member) {
		return jedisCluster.zrank(key, member);
	}

	@Override
	public Long zrevrank(String key, String member) {
		return jedisCluster.zrevrank(key, member);
	}

	@Override
	public Set<String> zrevrange(String key, long start, long stop) {
		return jedisCluster.zrevrange(key, start, stop);
	}

	@Override
	public Set<Tuple> zrangeWithScores(String key, long start, long stop) {
		return jedisCluster.zrangeWithScores(key, start, stop);
	}

	@Override
	public Set<Tuple> zrevrangeWithScores(String key, long start, long stop) {
		return jedisCluster.zrevrangeWithScores(key, start, stop);
	}

	@Override
	public Long zcard(String key) {
		return jedisCluster.zcard(key);
	}

	@Override
	public Double zscore(String key, String member) {
		return jedisCluster.zscore(key, member);
	}

	@Override
	public Tuple zpopmax(String key) {
		return jedisCluster.zpopmax(key);
	}

	@Override
	public Set<Tuple> zpopmax(String key, int count) {
		return jedisCluster.zpopmax(key, count);
	}

	@Override
	public Tuple zpopmin(String key) {
		return jedisCluster.zpopmin(key);
	}

	@Override
	public Set<Tuple> zpopmin(String key, int count) {
		return jedisCluster.zpopmin(key, count);
	}

	@Override
	public List<String> sort(String key) {
		return jedisCluster.sort(key);
	}

	@Override
	public List<String> sort(String key, SortingParams sortingParameters) {
		return jedisCluster.sort(key, sortingParameters);
	}

	@Override
	public Long zcount(String key, double min, double max) {
		return jedisCluster.zcount(key, min, max);
	}

	/**
	 * The string bounds accept "(" for an exclusive end and "-inf" or "+inf": zcount(k, "(1", "3")
	 * counts scores s with 1 < s <= 3.
	 */
	@Override
	public Long zcount(String key, String min, String max) {
		return jedisCluster.zcount(key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, double min, double max) {
		return jedisCluster.zrangeByScore(key, min, max);
	}

	@Override
	public Set<String> zrangeByScore(String key, String min, String max) {
		return jedisCluster.zrangeByScore(key, min, max);
	}

	/**
	 * The maximum comes first; passing the bounds in ascending order, as in zrevrangeByScore(k, 1,
	 * 5), matches nothing.
	 */
	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min) {
		return jedisCluster.zrevrangeByScore(key, max, min);
	}

	/**
	 * offset and count page through the matches after the score filter: offset 10 and count 5 give
	 * matches 11 to 15.
	 */
	@Override
	public Set<String> zrangeByScore(String key, double min, double max, int offset, int count) {
		return jedisCluster.zrangeByScore(key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, String max, String min) {
		return jedisCluster.zrevrangeByScore(key, max, min);
	}

	@Override
	public Set<String> zrangeByScore(String key, String min, String max, int offset, int count) {
		return jedisCluster.zrangeByScore(key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, double max, double min, int offset, int count) {
		return jedisCluster.zrevrangeByScore(key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, double min, double max, int offset, int count) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByScore(String key, String max, String min, int offset, int count) {
		return jedisCluster.zrevrangeByScore(key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min);
	}

	@Override
	public Set<Tuple> zrangeByScoreWithScores(String key, String min, String max, int offset, int count) {
		return jedisCluster.zrangeByScoreWithScores(key, min, max, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, double max, double min, int offset, int count) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min, offset, count);
	}

	@Override
	public Set<Tuple> zrevrangeByScoreWithScores(String key, String max, String min, int offset, int count) {
		return jedisCluster.zrevrangeByScoreWithScores(key, max, min, offset, count);
	}

	/**
	 * Ranks are 0-based and inclusive, so zremrangeByRank(k, 0, -1) removes every member.
	 */
	@Override
	public Long zremrangeByRank(String key, long start, long stop) {
		return jedisCluster.zremrangeByRank(key, start, stop);
	}

	@Override
	public Long zremrangeByScore(String key, double min, double max) {
		return jedisCluster.zremrangeByScore(key, min, max);
	}

	@Override
	public Long zremrangeByScore(String key, String min, String max) {
		return jedisCluster.zremrangeByScore(key, min, max);
	}

	/**
	 * Lex bounds take "[" for inclusive, "(" for exclusive, and "-" or "+" for the open ends; the
	 * ordering is only meaningful when all members share one score.
	 */
	@Override
	public Long zlexcount(String key, String min, String max) {
		return jedisCluster.zlexcount(key, min, max);
	}

	@Override
	public Set<String> zrangeByLex(String key, String min, String max) {
		return jedisCluster.zrangeByLex(key, min, max);
	}

	@Override
	public Set<String> zrangeByLex(String key, String min, String max, int offset, int count) {
		return jedisCluster.zrangeByLex(key, min, max, offset, count);
	}

	@Override
	public Set<String> zrevrangeByLex(String key, String max, String min) {
		return jedisCluster.zrevrangeByLex(key, max, min);
	}

	@Override
	public Set<String> zrevrangeByLex(String key, String max, String min, int offset, int count) {
		return jedisCluster.zrevrangeByLex(key, max, min, offset, count);
	}

	@Override
	public Long zremrangeByLex(String key, String min, String max) {
		return jedisCluster.zremrangeByLex(key, min, max);
	}

	/**
	 * Returns the new list length, -1 when the pivot is not in the list and 0 when the key does
	 * not exist.
	 */
	@Override
	public Long linsert(String key, ListPosition where, String pivot, String value) {
		return jedisCluster.linsert(key, where, pivot, value);
	}

	/**
	 * Pushes only when the list already exists; on a missing key nothing is created and the result
	 * is 0.
	 */
	@Override
	public Long lpushx(String key, String... string) {
		return jedisCluster.lpushx(key, string);
	}

	@Override
	public Long rpushx(String key, String... string) {
		return jedisCluster.rpushx(key, string);
	}

	/**
	 * Blocks the calling thread for up to timeout seconds, where 0 waits indefinitely; on success
	 * the list holds the key followed by the popped value.
	 */
	@Override
	public List<String> blpop(int timeout, String key) {
		return jedisCluster.blpop(timeout, key);
	}

	@Override
	public List<String> brpop(int timeout, String key) {
		return jedisCluster.brpop(timeout, key);
	}

	@Override
	public Long del(String key) {
		return jedisCluster.del(key);
	}

	/**
	 * Same effect on the keyspace as del, but Redis frees the value's memory in the background.
	 */
	@Override
	public Long unlink(String key) {
		return jedisCluster.unlink(key);
	}

	@Override
	public String echo(String string) {
		return jedisCluster.echo(string);
	}

	@Override
	public Long move(String key, int dbIndex) {
		// Sent to the key's node on a borrowed connection, since it runs outside the cluster
		// client.
		try (Jedis jedis = getConnection(key)) {
			return jedis.move(key, dbIndex);
		}
	}

	@Override
	public Long bitcount(String key) {
		return jedisCluster.bitcount(key);
	}

	@Override
	public Long bitcount(String key, long start, long end) {
		return jedisCluster.bitcount(key, start, end);
	}

	@Override
	public Long bitpos(String key, boolean value) {
		// Position of the first bit equal to value; the params overload below narrows the search
		// to a byte range.
		try (Jedis jedis = getConnection(key)) {
			return jedis.bitpos(key, value);
		}
	}

	@Override
	public Long bitpos(String key, boolean value, BitPosParams params) {
		try (Jedis jedis = getConnection(key)) {
			return jedis.bitpos(key, value, params);
		}
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor) {
		return jedisCluster.hscan(key, cursor);
	}

	@Override
	public ScanResult<Map.Entry<String, String>> hscan(String key, String cursor, ScanParams params) {
		// The cursor belongs to this key on this node: start with "0" and stop when the returned
		// cursor is "0" again. The COUNT in params is only a hint for the batch size.
		try (Jedis jedis = getConnection(key)) {
			return jedis.hscan(key, cursor, params);
		}
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor) {
		return jedisCluster.sscan(key, cursor);
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor) {
		return jedisCluster.zscan(key, cursor);
	}

	@Override
	public ScanResult<Tuple> zscan(String key, String cursor, ScanParams params) {
		try (Jedis jedis = getConnection(key)) {
			return jedis.zscan(key, cursor, params);
		}
	}

	@Override
	public ScanResult<String> sscan(String key, String cursor, ScanParams params) {
		try (Jedis jedis = getConnection(key)) {
			return jedis.sscan(key, cursor, params);
		}
	}

	@Override
	public Long pfadd(String key, String... elements) {
		return jedisCluster.pfadd(key, elements);
	}

	/**
	 * HyperLogLog estimate of the distinct elements added with pfadd, approximate rather than
	 * exact.
	 */
	@Override
	public long pfcount(String key) {
		return jedisCluster.pfcount(key);
	}

	/**
	 * Longitude comes before latitude, the order Redis expects.
	 */
	@Override
	public Long geoadd(String key, double longitude, double latitude, String member) {
		return jedisCluster.geoadd(key, longitude, latitude, member);
	}

	@Override
	public Long geoadd(String key, Map<String, GeoCoordinate> memberCoordinateMap) {
		return jedisCluster.geoadd(key, memberCoordinateMap);
	}

	@Override
	public Double geodist(String key, String member1, String member2) {
		return jedisCluster.geodist(key, member1, member2);
	}

	@Override
	public Double geodist(String key, String member1, String member2, GeoUnit unit) {
		return jedisCluster.geodist(key, member1, member2, unit);
	}

	@Override
	public List<String> geohash(String key, String... members) {
		return jedisCluster.geohash(key, members);
	}

	@Override
	public List<GeoCoordinate> geopos(String key, String... members) {
		return jedisCluster.geopos(key, members);
	}

	@Override
	public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit) {
		return jedisCluster.georadius(key, longitude, latitude, radius, unit);
	}

	@Override
	public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit unit) {
		// The read-only variants never store results, so they can run where a storing georadius is
		// refused.
		return jedisCluster.georadiusReadonly(key, longitude, latitude, radius, unit);
	}

	@Override
	public List<GeoRadiusResponse> georadius(String key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
		return jedisCluster.georadius(key, longitude, latitude, radius, unit, param);
	}

	@Override
	public List<GeoRadiusResponse> georadiusReadonly(String key, double longitude, double latitude, double radius, GeoUnit unit, GeoRadiusParam param) {
		return jedisCluster.georadiusReadonly(key, longitude, latitude, radius, unit, param);
	}

	@Override
	public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit) {
		return jedisCluster.georadiusByMember(key, member, radius, unit);
	}

	@Override
	public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit unit) {
		return jedisCluster.georadiusByMemberReadonly(key, member, radius, unit);
	}

	@Override
	public List<GeoRadiusResponse> georadiusByMember(String key, String member, double radius, GeoUnit unit, GeoRadiusParam param) {
		return jedisCluster.georadiusByMember(key, member, radius, unit, param);
	}

	@Override
	public List<GeoRadiusResponse> georadiusByMemberReadonly(String key, String member, double radius, GeoUnit unit, GeoRadiusParam param) {
		return jedisCluster.georadiusByMemberReadonly(key, member, radius, unit, param);
	}

	@Override
	public List<Long> bitfield(String key, String...arguments) {
		return jedisCluster.bitfield(key, arguments);
	}

	@Override
	public List<Long> bitfieldReadonly(String key, String...arguments) {
		return jedisCluster.bitfieldReadonly(key, arguments);
	}

	@Override
	public Long hstrlen(String key, String field) {
		return jedisCluster.hstrlen(key, field);
	}

	@Override
	public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash) {
		return jedisCluster.xadd(key, id, hash);
	}

	@Override
	public StreamEntryID xadd(String key, StreamEntryID id, Map<String, String> hash, long maxLen, boolean approximateLength) {
		// With approximateLength Redis may trim the stream lazily, keeping at least maxLen entries
		// rather than exactly maxLen.
		return jedisCluster.xadd(key, id, hash, maxLen, approximateLength);
	}

	@Override
	public Long xlen(String key) {
		return jedisCluster.xlen(key);
	}

	@Override
	public List<StreamEntry> xrange(String key, StreamEntryID start, StreamEntryID end, int count) {
		return jedisCluster.xrange(key, start, end, count);
	}

	@Override
	public List<StreamEntry> xrevrange(String key, StreamEntryID end, StreamEntryID start, int count) {
		return jedisCluster.xrevrange(key, end, start, count);
	}

	@Override
	public long xack(String key, String group, StreamEntryID... ids) {
		// Returns how many of the given ids were pending in the group and are now acknowledged.
		return jedisCluster.xack(key, group, ids);
	}

	@Override
	public String xgroupCreate(String key, String groupname, StreamEntryID id, boolean makeStream) {
		return jedisCluster.xgroupCreate(key, groupname, id, makeStream);
	}

	@Override
	public String xgroupSetID(String key, String groupname, StreamEntryID id) {
		return jedisCluster.xgroupSetID(key, groupname, id);
	}

	@Override
	public long xgroupDestroy(String key, String groupname) {
		return jedisCluster.xgroupDestroy(key, groupname);
	}

	@Override
	public Long xgroupDelConsumer(String key, String groupname, String consumername) {
		return jedisCluster.xgroupDelConsumer(key, groupname, consumername);
	}

	@Override
	public List<StreamPendingEntry> xpending(String key, String groupname, StreamEntryID start, StreamEntryID end, int count, String consumername) {
		return jedisCluster.xpending(key, groupname, start, end, count, consumername);
	}

	@Override
	public long xdel(String key, StreamEntryID... ids) {
		return jedisCluster.xdel(key, ids);
	}

	@Override
	public long xtrim(String key, long maxLen, boolean approximate) {
		return jedisCluster.xtrim(key, maxLen, approximate);
	}

	@Override
	public List<StreamEntry> xclaim(String key, String group, String consumername, long minIdleTime, long newIdleTime, int retries, boolean force, StreamEntryID... ids) {
		// Moves pending entries idle for at least minIdleTime to consumername; force creates
		// pending entries for ids that have none.
		return jedisCluster.xclaim(key, group, consumername, minIdleTime, newIdleTime, retries, force, ids);
	}

	@Override
	public StreamInfo xinfoStream(String key) {
		// The stream info commands also use a borrowed connection to the key's node, closed by the
		// try block.
		try (Jedis jedis = getConnection(key)) {
			return jedis.xinfoStream(key);
		}
	}

	@Override
	public List<StreamGroupInfo> xinfoGroup(String key) {
		try (Jedis jedis = getConnection(key)) {
			return jedis.xinfoGroup(key);
		}
	}

	@Override
	public List<StreamConsumersInfo> xinfoConsumers(String key, String group) {
		try (Jedis jedis = getConnection(key)) {
			return jedis.xinfoConsumers(key, group);
		}
	}
}
