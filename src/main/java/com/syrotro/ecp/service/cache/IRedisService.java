/*
 * Declares the Redis string, hash, list, set and sorted-set commands, plus blocking pops, key
 * listing and an enabled flag. Each command takes the cache name first so that the implementation
 * can prefix its keys. The signatures follow Jedis, with Tuple carrying member and score in
 * sorted-set results. The wrapped return types Long, Boolean and Double leave room for the null a
 * disabled or failing service returns.
 */
package com.syrotro.ecp.service.cache;

import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.jedis.Tuple;

/**
 * Redis commands on string values, each key namespaced by a cache name (and the application id)
 * by the implementation. Each command returns null when the service is disabled or fails.
 */
public interface IRedisService {

	Long append(String cacheName, String key, String value);

	Long decr(String cacheName, String key);

	/**
	 * As in Redis DECRBY, a missing key counts as 0, so decrBy(c, k, 5) on a new key leaves -5.
	 */
	Long decrBy(String cacheName, String key, long decrement);

	Boolean exists(String cacheName, String key);

	/**
	 * Seconds from now; expireAt below takes an absolute Unix time in seconds instead.
	 */
	Long expire(String cacheName, String key, int seconds);

	Long expireAt(String cacheName, String key, long unixTime);

	String get(String cacheName, String key);

	String getSet(String cacheName, String key, String value);

	Boolean getbit(String cacheName, String key, long offset);

	/**
	 * As in Redis GETRANGE, both offsets are inclusive and negative ones count from the end, so 0
	 * and -1 give the whole string.
	 */
	String getrange(String cacheName, String key, long startOffset, long endOffset);

	Long hdel(String cacheName, String key, String... fields);

	Boolean hexists(String cacheName, String key, String field);

	String hget(String cacheName, String key, String field);

	Map<String, String> hgetAll(String cacheName, String key);

	Long hincrBy(String cacheName, String key, String field, long value);

	Set<String> hkeys(String cacheName, String key);

	Long hlen(String cacheName, String key);

	List<String> hmget(String cacheName, String key, String... fields);

	/**
	 * Sets several hash fields at once from the map; Redis answers with a status string, not a
	 * count.
	 */
	String hmset(String cacheName, String key, Map<String, String> hash);

	Long hset(String cacheName, String key, String field, String value);

	/**
	 * Sets the field only if it is absent; Redis returns 1 when it was set and 0 when the field
	 * already existed.
	 */
	Long hsetnx(String cacheName, String key, String field, String value);

	List<String> hvals(String cacheName, String key);

	Long incr(String cacheName, String key);

	Long incrBy(String cacheName, String key, long increment);

	String lindex(String cacheName, String key, long index);

	Long llen(String cacheName, String key);

	String lpop(String cacheName, String key);

	Long lpush(String cacheName, String key, String... values);

	Long lpushx(String cacheName, String key, String value);

	/**
	 * Both indexes are inclusive, as in Redis LRANGE, so 0 and -1 return the whole list.
	 */
	List<String> lrange(String cacheName, String key, long start, long end);

	/**
	 * As in Redis LREM, a positive count removes that many matches from the head, a negative count
	 * removes them from the tail, and 0 removes every match.
	 */
	Long lrem(String cacheName, String key, long count, String value);

	String lset(String cacheName, String key, long index, String value);

	String ltrim(String cacheName, String key, long start, long end);

	String rpop(String cacheName, String key);

	Long rpush(String cacheName, String key, String... values);

	Long rpushx(String cacheName, String key, String value);

	Long sadd(String cacheName, String key, String... members);

	Long scard(String cacheName, String key);

	String set(String cacheName, String key, String value);

	Boolean setbit(String cacheName, String key, long offset, boolean value);

	String setex(String cacheName, String key, int seconds, String value);

	/**
	 * Sets the key only if it is absent; Redis returns 1 when it was set and 0 otherwise.
	 */
	Long setnx(String cacheName, String key, String value);

	Long setrange(String cacheName, String key, long offset, String value);

	Boolean sismember(String cacheName, String key, String member);

	Set<String> smembers(String cacheName, String key);

	List<String> sort(String cacheName, String key);

	String spop(String cacheName, String key);

	String srandmember(String cacheName, String key);

	Long srem(String cacheName, String key, String... members);

	/**
	 * The older Redis SUBSTR command, with the same inclusive offsets as getrange.
	 */
	String substr(String cacheName, String key, int start, int end);

	Long ttl(String cacheName, String key);

	String type(String cacheName, String key);

	Long zadd(String cacheName, String key, double score, String member);

	/**
	 * Scores are the map keys, so two members with the same score cannot be added in one call:
	 * putting 1.0 twice keeps only the last member.
	 */
	Long zadd(String cacheName, String key, Map<Double, String> scoreMembers);

	Long zcard(String cacheName, String key);

	Long zcount(String cacheName, String key, double min, double max);

	/**
	 * The String bounds take Redis range syntax, such as "(5" for an exclusive bound or "-inf" and
	 * "+inf" for open ends.
	 */
	Long zcount(String cacheName, String key, String min, String max);

	Double zincrby(String cacheName, String key, double score, String member);

	Set<String> zrange(String cacheName, String key, long start, long end);

	/**
	 * Offset and count page through the matches in score order, like LIMIT in Redis ZRANGEBYSCORE.
	 */
	Set<String> zrangeByScore(String cacheName, String key, double min, double max, int offset, int count);

	Set<String> zrangeByScore(String cacheName, String key, double min, double max);

	Set<String> zrangeByScore(String cacheName, String key, String min, String max, int offset, int count);

	Set<String> zrangeByScore(String cacheName, String key, String min, String max);

	Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max, int offset, int count);

	Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, double min, double max);

	Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max, int offset, int count);

	Set<Tuple> zrangeByScoreWithScores(String cacheName, String key, String min, String max);

	Set<Tuple> zrangeWithScores(String cacheName, String key, long start, long end);

	Long zrank(String cacheName, String key, String member);

	Long zrem(String cacheName, String key, String... members);

	Long zremrangeByRank(String cacheName, String key, long start, long end);

	Long zremrangeByScore(String cacheName, String key, double start, double end);

	Long zremrangeByScore(String cacheName, String key, String start, String end);

	Set<String> zrevrange(String cacheName, String key, long start, long end);

	/**
	 * The maximum comes before the minimum, because the results are listed from the highest score
	 * down.
	 */
	Set<String> zrevrangeByScore(String cacheName, String key, double max, double min, int offset, int count);

	Set<String> zrevrangeByScore(String cacheName, String key, double max, double min);

	Set<String> zrevrangeByScore(String cacheName, String key, String max, String min, int offset, int count);

	Set<String> zrevrangeByScore(String cacheName, String key, String max, String min);

	Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min, int offset, int count);

	Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, double max, double min);

	Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min, int offset, int count);

	Set<Tuple> zrevrangeByScoreWithScores(String cacheName, String key, String max, String min);

	Set<Tuple> zrevrangeWithScores(String cacheName, String key, long start, long end);

	Long zrevrank(String cacheName, String key, String member);

	Double zscore(String cacheName, String key, String member);

	/**
	 * Waits up to timeout seconds for the first of the keys to have an element; in Redis a timeout
	 * of 0 waits without limit.
	 */
	List<String> blpop(String cacheName, int timeout, String... keys);

	List<String> brpop(String cacheName, int timeout, String... keys);

	Long del(String cacheName, String key);

	/**
	 * Redis KEYS scans the whole keyspace and blocks the server while it runs.
	 */
	Set<String> keys(String cacheName, String pattern);

	List<String> mget(String cacheName, String... keys);

	/**
	 * Checking this before a command tells a disabled service apart from a missing key, since get
	 * returns null for both.
	 */
	boolean isEnabled();
}
