/*
 * Tests start the shared test program once per class, then drive its caches through
 * EcpService.getCacheService, CacheServiceManager and CacheFactoryImpl, and read Redis directly
 * over a raw Jedis connection to check where entries land. Three Redis key shapes are checked:
 * appId, cache name and key joined by SEP for the redis cache backend, appId#prefix#key for
 * IRedisService, and prefix#key for the general service. The caches outlive each test within the
 * running program, so several tests clear a cache before filling it.
 */
package com.syrotro.ecp.test.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.ICacheEventListener;
import com.syrotro.ecp.service.cache.ICacheMonitor;
import com.syrotro.ecp.service.cache.IGeneralRedisService;
import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.cache.impl.factory.CacheFactoryImpl;
import com.syrotro.ecp.service.cache.impl.redis.RedisClientFactory;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.test.EcpTestApp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

/**
 * The unified cache service as the program starts it (ecp.cache.xml, ecp.cache.json files): the
 * map, Ehcache and Redis backends, the Redis command services, the Spring CacheManager bridge and
 * the listener/monitor API.
 */
public class CacheServiceTest {

	/**
	 * Joins appId, cache name and key into a Redis key, e.g. appId--:--h6test$redis--:--42; the
	 * same join without the key names the set that indexes the cache's keys.
	 */
	private static final String SEP = "--:--";

	@BeforeClass
	public static void start() {
		// Starts the program before any test so the cache server and its configured caches exist.
		EcpTestApp.start();
	}

	private static Jedis jedis() {
		// A new connection on each call, closed by the callers' try-with-resources; needs a Redis
		// server on the local default port.
		return new Jedis("127.0.0.1", 6379);
	}

	@Test
	public void startedFromTheCacheFiles() {
		assertTrue(CacheServiceManager.INSTANCE.isCacheServerStarted());
		// The returned array is wrapped as a list so containsAll can check several names at once.
		List<String> names = Arrays.asList(CacheServiceManager.INSTANCE.getCacheNames());
		// the shipped file (sessions switched to redis, MappService$EnvKey) and the test file
		assertTrue(names.toString(), names.containsAll(Arrays.asList("sessions", "MappService$EnvKey", "h6test$eh", "h6test$redis")));
		assertEquals(CacheFrameworkEnum.redis, CacheServiceManager.INSTANCE.getCacheAdapter("sessions").getCacheAdapterName());
		assertEquals(CacheFrameworkEnum.ehcache, CacheServiceManager.INSTANCE.getCacheAdapter("h6test$eh").getCacheAdapterName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void mapBackend() {
		// The group and name are joined with "$", so this is the cache "h6$map" that the next line
		// looks up.
		ICache<String, String> cache = EcpService.getCacheService("h6", "map");
		assertEquals(CacheFrameworkEnum.hashmap, CacheServiceManager.INSTANCE.getCacheAdapter("h6$map").getCacheAdapterName());
		// Cleared first because the cache keeps entries from earlier runs within the same program.
		cache.clear();
		cache.put("k1", "v1");
		cache.put("k2", "v2");
		assertEquals("v1", cache.get("k1"));
		assertTrue(cache.containsKey("k2"));
		assertEquals(2, cache.size());
		// remove hands back the previous value, so "v1" also proves the entry was there.
		assertEquals("v1", cache.remove("k1"));
		assertNull(cache.get("k1"));
		assertEquals(1, cache.size());

		// The LRU cache is registered on the hashmap adapter under the name "LRU$h6lru", as the
		// check below shows.
		ICache<Integer, Integer> lru = new CacheFactoryImpl().getLRUCache("h6lru");
		for (int i = 0; i < 100; i++) {
			lru.put(i, i);
		}
		// Only the newest entry is checked; the capacity and which keys were dropped are not
		// asserted.
		assertEquals(Integer.valueOf(99), lru.get(99));
		assertNotNull(CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.hashmap).getCache("LRU$h6lru"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void ehcacheFromTheJsonFile() throws Exception {
		ICache<String, String> cache = EcpService.getCacheService("h6test", "eh");
		cache.clear();
		for (int i = 0; i < 10; i++) {
			cache.put("k" + i, "v" + i);
		}
		// maxElementsInMemory 5
		assertTrue("size " + cache.size(), cache.size() <= 5);
		assertEquals("v9", cache.get("k9"));
		// timeToLiveSeconds 2
		Thread.sleep(3100);
		assertNull(cache.get("k9"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redisBackendKeysIndexAndTtl() {
		ICache<String, String> cache = EcpService.getCacheService("h6test", "redis");
		cache.clear();
		cache.put("42", "x");
		assertEquals("x", cache.get("42"));
		assertEquals(1, cache.size());
		String appId = new CacheConfigUtil().getAppId("h6test$redis");
		try (Jedis jedis = jedis()) {
			String key = appId + SEP + "h6test$redis" + SEP + "42";
			assertTrue(key, jedis.exists(key));
			long ttl = jedis.ttl(key);
			// ttl returns whole seconds, so this accepts 101 to 120: a 120 s expiry with under 20
			// s spent since the put.
			assertTrue("ttl " + ttl, ttl > 100 && ttl <= 120);
			// A put also adds the key to the cache's index set, and the remove below must take it
			// out of both places.
			assertTrue(jedis.smembers(appId + SEP + "h6test$redis").contains("42"));
			cache.remove("42");
			assertFalse(jedis.exists(key));
			assertFalse(jedis.smembers(appId + SEP + "h6test$redis").contains("42"));
		}
	}

	@Test
	public void redisCommandServices() {
		IRedisService redis = RedisUtil.getRedisService();
		String appId = new CacheConfigUtil().getAppId();
		try (Jedis jedis = jedis()) {
			redis.set("h6c", "k", "v");
			assertEquals("v", redis.get("h6c", "k"));
			// IRedisService prefixes its keys with the app id: appId#h6c#k.
			assertEquals("v", jedis.get(appId + "#h6c#k"));
			assertEquals(Collections.singleton("k"), redis.keys("h6c", "k"));
			redis.hset("h6c", "h", "f", "1");
			assertEquals("1", redis.hget("h6c", "h", "f"));
			// Deleting first makes the list start empty on repeat runs; lpush "a" then rpush "b"
			// yields [a, b].
			redis.del("h6c", "l");
			redis.lpush("h6c", "l", "a");
			redis.rpush("h6c", "l", "b");
			// The range 0 to -1 covers the whole list.
			assertEquals(Arrays.asList("a", "b"), redis.lrange("h6c", "l", 0, -1));
			redis.expire("h6c", "k", 50);
			assertTrue(jedis.ttl(appId + "#h6c#k") > 0);

			IGeneralRedisService general = RedisUtil.getGeneralRedisService();
			general.set("h6g", "k", "w");
			assertEquals("w", general.get("h6g", "k"));
			// The general service leaves out the app id, so the raw key is just h6g#k.
			assertEquals("w", jedis.get("h6g#k"));
			// INCRBY on a missing key starts from 0, so adding 2 gives 2; the key is deleted next
			// so a later run starts from 0 again.
			assertEquals(Long.valueOf(2), general.incrBy("h6g", "n", 2));
			general.del("h6g", "n");
		}
	}

	@Test
	public void generalRedisKeys() throws Exception {
		IGeneralRedisService general = RedisUtil.getGeneralRedisService();
		general.set("h23keys", "k1", "v");
		// The pool is a private field, read by reflection to count borrowed connections.
		Field field = RedisClientFactory.class.getDeclaredField("jedisPool");
		field.setAccessible(true);
		JedisPool pool = (JedisPool) field.get(RedisClientFactory.getDefaultInstance());
		int borrowed = pool.getNumActive();
		// An empty pattern lists every key under the prefix, here only k1.
		assertEquals(Collections.singleton("k1"), general.keys("h23keys", ""));
		// Equal active counts before and after show that keys returned its connection to the pool.
		assertEquals(borrowed, pool.getNumActive());
	}

	@Test
	public void springCacheManagerBridge() {
		// Takes the first CacheManager bean the program exposes; the test needs at least one.
		List<CacheManager> managers = ClassUtil.findObjectByInterface(CacheManager.class);
		assertFalse(managers.isEmpty());
		Cache cache = managers.get(0).getCache("h6test$redis");
		assertNotNull(cache);
		cache.put("s", "t");
		// Spring's get returns a ValueWrapper; the second get unwraps the stored value.
		assertEquals("t", cache.get("s").get());
		cache.evict("s");
		// After evict, the lookup yields no wrapper at all rather than a wrapper holding null.
		assertNull(cache.get("s"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listenerAndMonitor() {
		final List<String> events = new ArrayList<String>();
		// The listener stays registered after this test; it writes only into this test's local
		// list.
		new CacheFactoryImpl().registerListener(new RecordingListener("h6test$redis", events));
		ICache<String, String> cache = EcpService.getCacheService("h6test", "redis");
		cache.put("e", "1");
		cache.remove("e");
		// contains is used rather than an exact list, so other events the cache reports do not
		// break the test.
		assertTrue(events.toString(), events.contains("put:e"));
		assertTrue(events.toString(), events.contains("removed:e"));

		ICacheMonitor monitor = CacheServiceManager.INSTANCE.getMonitorCache("h6test$eh");
		// Statistics are enabled and then zeroed so the counts below cover only the three calls
		// that follow.
		monitor.setStatisticsEnabled(true);
		monitor.clearStatistics();
		// The one-argument form takes the full name, reaching the same cache as ("h6test", "eh").
		ICache<String, String> eh = EcpService.getCacheService("h6test$eh");
		eh.put("m", "1");
		eh.get("m");
		eh.get("absent");
		// Worked counts: get "m" is the one hit, get "absent" the one miss, put "m" the one put.
		assertEquals(1, monitor.getCacheHits());
		assertEquals(1, monitor.getCacheMisses());
		assertEquals(1, monitor.getPutCount());
	}

	/** Records the events of one cache. */
	private static final class RecordingListener implements ICacheEventListener {
		private final String cacheName;
		private final List<String> events;

		RecordingListener(String cacheName, List<String> events) {
			this.cacheName = cacheName;
			this.events = events;
		}

		@Override
		public String getCacheName() {
			return cacheName;
		}

		@Override
		public void notifyCacheDataEvicted(Object key, Object value) {
			events.add("evicted:" + key);
		}

		@Override
		public void notifyCacheDataExpired(Object key, Object value) {
			events.add("expired:" + key);
		}

		@Override
		public void notifyCacheDataPut(Object key, Object value) {
			events.add("put:" + key);
		}

		@Override
		public void notifyCacheDataRemoved(Object key, Object value) {
			events.add("removed:" + key);
		}

		@Override
		public void notifyCacheDataUpdated(Object key, Object value) {
			events.add("updated:" + key);
		}

		@Override
		public void notifyCacheDataRemoveAll() {
			events.add("removeAll");
		}
	}
}
