/*
 * Exercises the cache backends inside the shared EcpTestApp program. It adds CacheItems to
 * CacheServiceManager, reads them back through EcpService, and builds Redis caches directly
 * through RedisAdapter against redis-server processes it spawns. The redis helper starts each
 * server in the shared temp folder, registers it in REDIS for shutdown, and returns only once the
 * server answers. Several tests set system properties that the cache code reads; most of them
 * restore or clear those properties afterwards.
 */
package com.syrotro.ecp.test.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.syrotro.ecp.core.service.encrypt.util.SM4EncryptUtil;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheAdapter;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheThreadImpl;
import com.syrotro.ecp.service.cache.impl.redis.RedisAdapter;
import com.syrotro.ecp.service.cache.impl.redis.RedisClientFactory;
import com.syrotro.ecp.service.cache.impl.redis.RedisSentinelImpl;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.EnvRelationCacheUtil;
import com.syrotro.ecp.service.cache.util.PropsUtil;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.stubs.cloudcache.CloudCacheStandIn;
import com.syrotro.ecp.test.EcpTestApp;

import java.io.File;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

import org.apache.activemq.broker.BrokerService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;

/**
 * The cache backends past the single Redis server: the backend choice per cache item, Ehcache LRU
 * eviction and JMS replication (embedded ActiveMQ), Redis sharded (with the pool watchdog), cluster, sentinel
 * and with an encrypted password (redis-server processes the test starts), the cloud cache (its
 * stand-in), the env relation lookup and the Redis operation log.
 */
public class CacheBackendsTest {

	/**
	 * The separator the assertions expect between app name, cache name and key in Redis. For
	 * example, key k3 of cache shard under h18app is stored as h18app--:--shard--:--k3.
	 */
	private static final String SEP = "--:--";

	/**
	 * Every redis-server and sentinel process started here; stop destroys them all after the
	 * class.
	 */
	private static final List<Process> REDIS = new ArrayList<Process>();

	private static File dir;

	/**
	 * The shared program has to be up before CacheServiceManager and EcpService are used, and the
	 * temp folder before any redis-server starts.
	 */
	@BeforeClass
	public static void start() throws Exception {
		EcpTestApp.start();
		dir = Files.createTempDirectory("h18redis").toFile();
	}

	@AfterClass
	public static void stop() {
		for (Process p : REDIS) {
			p.destroy();
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Persistence is switched off and each server gets a cluster config file named after its port.
	 * Two cluster nodes in the one folder therefore don't write the same file.
	 */
	private static Process redis(int port, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add("redis-server");
		for (String a : new String[] {"--port", String.valueOf(port), "--bind", "127.0.0.1", "--save", "",
				"--appendonly", "no", "--dir", dir.getPath(), "--cluster-config-file", "nodes-" + port + ".conf"}) {
			cmd.add(a);
		}
		for (String a : args) {
			cmd.add(a);
		}
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(dir, port + ".log")).start();
		REDIS.add(p);
		// Polls up to 100 times, 50 ms apart, about five seconds. A NOAUTH error proves the server
		// is listening but password-protected, so it counts as started too.
		for (int i = 0; i < 100; i++) {
			try (Jedis j = new Jedis("127.0.0.1", port)) {
				j.ping();
				return p;
			} catch (Exception e) {
				if (e.getMessage() != null && e.getMessage().contains("NOAUTH")) {
					return p;
				}
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("redis-server on " + port + " did not start");
	}

	/**
	 * The type string is both the type id and the cache type, so the cache is registered as
	 * classId$type, for example h18choice$redis.
	 */
	private static CacheItem item(String classId, String type) {
		CacheItem item = new CacheItem();
		item.setClassId(classId);
		item.setTypeId(type);
		item.setCacheType(type);
		item.setTimeToLiveSeconds("600");
		item.setTimeToIdleSeconds("600");
		item.setMaxElementsInMemory(100);
		return item;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backendChoiceAndEhcacheLru() {
		CacheServiceManager manager = CacheServiceManager.INSTANCE;
		// Each pair is the requested type and the adapter expected. An unknown type such as nosuch
		// ends up on the hashmap adapter.
		String[][] cases = {{"redis", "redis"}, {"ehcache", "ehcache"}, {"hashmap", "hashmap"}, {"nosuch", "hashmap"},
				// a cloud cache without its apikey/token settings goes to the alternative (Redis answers)
				{"cloudcache", "redis"}};
		for (String[] c : cases) {
			manager.addCache(item("h18choice", c[0]));
			assertEquals(c[0], CacheFrameworkEnum.valueOf(c[1]), manager.getCacheAdapter("h18choice$" + c[0]).getCacheAdapterName());
		}
		// a name no item declares is a map cache
		assertEquals(CacheFrameworkEnum.hashmap, manager.getCacheAdapter("h18choice$undeclared").getCacheAdapterName());

		// Capacity 2 with LRU: a and b are put, reading a makes b the least recently used, so
		// putting c evicts b and keeps a.
		CacheItem lru = item("h18lru", "ehcache");
		lru.setMaxElementsInMemory(2);
		lru.setEvcitionPolicy("lru");
		manager.addCache(lru);
		ICache<String, String> cache = EcpService.getCacheService("h18lru", "ehcache");
		cache.put("a", "1");
		cache.put("b", "2");
		cache.get("a");
		cache.put("c", "3");
		assertEquals(2, cache.size());
		assertEquals("1", cache.get("a"));
		assertNull(cache.get("b"));

		// the same item again (a name repeated across cache files) is skipped, and the cache keeps its data
		manager.addCache(item("h18lru", "ehcache"));
		assertEquals("1", cache.get("a"));
	}

	@Test
	public void ehcacheJmsReplication() throws Exception {
		int port = freePort();
		BrokerService broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector("tcp://127.0.0.1:" + port);
		broker.start();
		CacheManager one = null;
		CacheManager two = null;
		try {
			Properties props = new Properties();
			props.put("CACHE_CLUSTER_RUN", "true");
			props.put("CACHE_CLUSTER_TYPE", "JMS");
			props.put("CACHE_CLUSTER_JMS_PROPERTIES", "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;providerURL=tcp://127.0.0.1:"
					+ port + ";replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;replicationTopicBindingName=ecpEhcacheTopic;getQueueBindingName=ecpEhcacheQueue;timeoutMillis=10000"
					);
			EhcacheAdapter adapter = new EhcacheAdapter(new CacheConfigUtil(PropsUtil.createInstance(props)));
			// Both methods are private in EhcacheAdapter, so they are reached by reflection with
			// setAccessible.
			Method gen = EhcacheAdapter.class.getDeclaredMethod("genConfiguration");
			Method cluster = EhcacheAdapter.class.getDeclaredMethod("createClusterConfig", CacheItem.class, CacheConfiguration.class);
			gen.setAccessible(true);
			cluster.setAccessible(true);
			CacheItem item = item("h18jms", null);
			item.setReplicatePut("true");
			item.setReplicateUpdate("true");
			CacheManager[] managers = new CacheManager[2];
			for (int i = 0; i < 2; i++) {
				// Each manager gets its own name and disk store folder, so two CacheManagers can
				// live in one JVM without colliding.
				Configuration config = ((Configuration) gen.invoke(adapter)).name("h18jms" + i);
				config.getDiskStoreConfiguration().setPath(new File(dir, "eh" + i).getPath());
				managers[i] = new CacheManager(config);
				CacheConfiguration cacheConfig = new CacheConfiguration("h18jms", 100);
				// createClusterConfig adds the JMS replication settings, built from the properties
				// above and the item's replicate flags, to the cache configuration before the
				// cache is created.
				cluster.invoke(adapter, item, cacheConfig);
				managers[i].addCache(new Cache(cacheConfig));
			}
			one = managers[0];
			two = managers[1];
			one.getCache("h18jms").put(new Element("k", "v"));
			Element got = null;
			// Replication is asynchronous, so the test polls up to 300 times, 50 ms apart, about
			// 15 seconds. A remove on the second manager then has to reach the first.
			for (int i = 0; i < 300 && got == null; i++) {
				Thread.sleep(50);
				got = two.getCache("h18jms").get("k");
			}
			assertEquals("v", got == null ? null : got.getObjectValue());
			two.getCache("h18jms").remove("k");
			for (int i = 0; i < 300 && one.getCache("h18jms").get("k") != null; i++) {
				Thread.sleep(50);
			}
			assertNull(one.getCache("h18jms").get("k"));
		} finally {
			if (one != null) {
				one.shutdown();
			}
			if (two != null) {
				two.shutdown();
			}
			broker.stop();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redisShardedWithPoolWatchdog() throws Exception {
		int p1 = freePort();
		int p2 = freePort();
		redis(p1);
		Process second = redis(p2);
		// Set before getCache, so the pool built for this cache uses a 200 ms check interval.
		System.setProperty("redis.time.check", "200");
		ICache<String, String> cache = RedisAdapter.getCache("h18app", "127.0.0.1:" + p1 + ",127.0.0.1:" + p2, "shard", 8);
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, "v" + i);
		}
		try (Jedis a = new Jedis("127.0.0.1", p1); Jedis b = new Jedis("127.0.0.1", p2)) {
			// With 20 keys spread over two shards, both servers must hold some keys and together
			// exactly 20.
			long onA = a.keys("h18app" + SEP + "shard" + SEP + "*").size();
			long onB = b.keys("h18app" + SEP + "shard" + SEP + "*").size();
			assertTrue(onA + "/" + onB, onA > 0 && onB > 0 && onA + onB == 20);
		}
		assertEquals("v7", cache.get("k7"));

		// restart the second server: the watchdog rebuilds the pool
		second.destroy();
		second.waitFor();
		redis(p2);
		// Gives the 200 ms watchdog several rounds to notice the restarted server and rebuild the
		// pool before the writes.
		Thread.sleep(800);
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, "w" + i);
		}
		for (int i = 0; i < 20; i++) {
			assertEquals("w" + i, cache.get("k" + i));
		}
		// the restarted (emptied) shard takes its share of the keys again
		try (Jedis b = new Jedis("127.0.0.1", p2)) {
			assertFalse(b.keys("h18app" + SEP + "shard" + SEP + "*").isEmpty());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redisShardedWithAPasswordAfterThePoolIsRebuilt() throws Exception {
		int p1 = freePort();
		int p2 = freePort();
		redis(p1, "--requirepass", "h32pw");
		Process second = redis(p2, "--requirepass", "h32pw");
		System.setProperty("redis.time.check", "200");
		// The password comes as a requirepass query parameter after the server list, for the
		// rebuilt pool as well as the first one.
		ICache<String, String> cache = RedisAdapter.getCache("h32app", "127.0.0.1:" + p1 + ",127.0.0.1:" + p2 + "?requirepass=h32pw", "pwshard", 8);
		// restart the second server: the rebuilt pool still authenticates
		second.destroy();
		second.waitFor();
		redis(p2, "--requirepass", "h32pw");
		// A longer wait than in the test without a password, so the pool is rebuilt before the
		// writes that must reach the restarted shard.
		Thread.sleep(1500);
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, "v" + i);
		}
		try (Jedis b = new Jedis("127.0.0.1", p2)) {
			b.auth("h32pw");
			assertFalse(b.keys("h32app" + SEP + "pwshard" + SEP + "*").isEmpty());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redisClusterMode() throws Exception {
		// a single listed server always gets a plain pool: two cluster nodes, each with half the slots
		int p1 = freePort();
		int p2 = freePort();
		redis(p1, "--cluster-enabled", "yes");
		redis(p2, "--cluster-enabled", "yes");
		try (Jedis a = new Jedis("127.0.0.1", p1); Jedis b = new Jedis("127.0.0.1", p2)) {
			// slots(0, 8192) and slots(8192, 16384) cover slots 0 to 16383 between them, and the
			// cluster reports ok only when every slot has an owner.
			a.clusterAddSlots(slots(0, 8192));
			b.clusterAddSlots(slots(8192, 16384));
			a.clusterMeet("127.0.0.1", p2);
			// Waits up to 200 × 50 ms, about ten seconds, until both nodes see the meet and report
			// cluster_state:ok.
			for (int i = 0; i < 200 && !(a.clusterInfo().contains("cluster_state:ok") && b.clusterInfo().contains("cluster_state:ok")); i++) {
				Thread.sleep(50);
			}
		}
		// cluster=true asks for a cluster client; the key count across both nodes then proves the
		// keys were spread by slot.
		ICache<String, String> cache = RedisAdapter.getCache("h18app", "127.0.0.1:" + p1 + ",127.0.0.1:" + p2 + "?cluster=true", "clu", 8);
		for (int i = 0; i < 10; i++) {
			cache.put("k" + i, "v" + i);
		}
		assertEquals("v3", cache.get("k3"));
		assertEquals(10, cache.size());
		try (Jedis a = new Jedis("127.0.0.1", p1); Jedis b = new Jedis("127.0.0.1", p2)) {
			assertEquals(10, a.keys("h18app" + SEP + "clu" + SEP + "*").size() + b.keys("h18app" + SEP + "clu" + SEP + "*").size());
		}
	}

	@Test
	public void redisSentinelMissIsNotKeptInTheThreadCache() throws Exception {
		int master = freePort();
		int sentinel = freePort();
		redis(master);
		File conf = new File(dir, "sentinel-" + sentinel + ".conf");
		// A quorum of 1 lets this one sentinel decide about the master on its own.
		Files.write(conf.toPath(), ("port " + sentinel + "\nsentinel monitor mymaster 127.0.0.1 " + master + " 1\n").getBytes());
		REDIS.add(new ProcessBuilder("redis-server", conf.getPath(), "--sentinel").redirectErrorStream(true)
				.redirectOutput(new File(dir, sentinel + ".log")).start());
		// Gives the sentinel time to start and find the master before the factory asks it.
		Thread.sleep(500);
		String s = "127.0.0.1:" + sentinel + ":mymaster";
		RedisClientFactory factory = RedisClientFactory.createInstance(s + "," + s, null, null, true, true);
		RedisSentinelImpl<String, String> cache = new RedisSentinelImpl<String, String>("sentinelcache", factory);
		// Only the test thread has a thread cache. If the first miss were stored there, the later
		// get would not see the writer's value.
		EhcacheThreadImpl.initThreadCache();
		try {
			assertNull(cache.get("k"));
			assertFalse(cache.containsKey("k"));
			// another thread (no thread cache of its own) writes the key
			Thread writer = new Thread(() -> cache.put("k", "v"));
			writer.start();
			writer.join();
			assertEquals("v", cache.get("k"));
		} finally {
			EhcacheThreadImpl.clearThreadCache();
			factory.close();
		}
	}

	/**
	 * Half-open range: slots(0, 3) gives 0, 1, 2.
	 */
	private static int[] slots(int from, int to) {
		int[] slots = new int[to - from];
		for (int i = 0; i < slots.length; i++) {
			slots[i] = from + i;
		}
		return slots;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void redisEncryptedPassword() throws Exception {
		int port = freePort();
		redis(port, "--requirepass", "h18-secret");
		String server = "127.0.0.1:" + port;
		// The password is encrypted with the key derived from host:port, and encryptpwd=true asks
		// the cache to decrypt it before it authenticates.
		String cipher = SM4EncryptUtil.encodeStr("h18-secret", keyHex(server));
		ICache<String, String> cache = RedisAdapter.getCache("h18app", server + "?requirepass=" + cipher + "&encryptpwd=true", "pw", 8);
		cache.put("k", "v");
		assertEquals("v", cache.get("k"));
		try (Jedis j = new Jedis("127.0.0.1", port)) {
			j.auth("h18-secret");
			assertTrue(j.exists("h18app" + SEP + "pw" + SEP + "k"));
		}
	}

	/** The SM4 key the cache derives from host:port (each char, then "placeholders"[c%12], padded to 16). */
	private static String keyHex(String server) {
		// Each char is followed by salts.charAt(c % 12). For example '1' is 49, 49 % 12 = 1, so
		// 'l' follows it. A 15-char host:port gives 30 chars; 30 % 16 = 14, so two spaces pad it
		// to 32 bytes, 64 hex digits.
		String salts = "placeholders";
		StringBuilder key = new StringBuilder();
		for (char c : server.toCharArray()) {
			key.append(c).append(salts.charAt(c % 12));
		}
		int add = key.length() % 16;
		for (int i = add; i < 16; i++) {
			key.append(' ');
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : key.toString().getBytes()) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cloudCacheAgainstTheStandIn() throws Exception {
		CloudCacheStandIn standIn = new CloudCacheStandIn(0);
		standIn.start();
		try {
			// The server and the per-cache apikey and token, keyed by the full name
			// h18cloud$cloudcache, let the item use the cloud cache instead of falling back to
			// Redis.
			System.setProperty("ecp.cloud.cache.server", "http://127.0.0.1:" + standIn.getPort());
			System.setProperty("ecp.cloud.cache.apikey.h18cloud$cloudcache", "ak");
			System.setProperty("ecp.cloud.cache.token.h18cloud$cloudcache", "sk");
			CacheServiceManager.INSTANCE.addCache(item("h18cloud", "cloudcache"));
			assertEquals(CacheFrameworkEnum.cloudcache, CacheServiceManager.INSTANCE.getCacheAdapter("h18cloud$cloudcache").getCacheAdapterName());
			ICache<String, String> cache = EcpService.getCacheService("h18cloud", "cloudcache");
			cache.put("k", "v");
			cache.put("n", "w");
			// The CloudCacheStandIn store shows the key and value held with a leading ~, while the
			// cache API hands back the plain value.
			assertEquals("~v", standIn.store("h18cloud$cloudcache").get("~k"));
			assertEquals("v", cache.get("k"));
			assertTrue(cache.containsKey("k"));
			assertEquals(2, cache.size());
			assertTrue(cache.values().contains("w"));
			assertTrue(cache.keySet().contains("n"));
			assertEquals("v", cache.remove("k"));
			assertFalse(cache.containsKey("k"));
			assertNull(cache.get("k"));
			cache.clear();
			assertEquals(0, cache.size());
		} finally {
			standIn.stop();
		}
	}

	@Test
	public void envRelationFromTheEnvKeyCache() {
		// EnvKeyCacheListener (ecp.cache.xml) wrote this node's settings under its vipaddress
		String json = (String) EcpService.getCacheService("MappService", "EnvKey").get("/ecp/mapp/ecptest");
		assertTrue(String.valueOf(json), json != null && json.contains("ecp-test"));
		// The earlier value is saved so that the finally block can restore it, or clear the
		// property when it was unset.
		String reg = System.getProperty("mapp.vipaddress.reg");
		try {
			// registered under the vipaddress: the name is the vipaddress itself
			System.setProperty("mapp.vipaddress.reg", "true");
			assertEquals("/ecp/mapp/ecptest", EnvRelationCacheUtil.getRegName4Cache("/ecp/mapp/ecptest"));
			// registered under spring.application.name: looked up in the EnvKey cache
			System.setProperty("mapp.vipaddress.reg", "false");
			assertEquals("ecp-test", EnvRelationCacheUtil.getRegName4Cache("/ecp/mapp/ecptest"));
			// A vipaddress missing from the EnvKey cache is returned unchanged.
			assertEquals("/ecp/mapp/unknown", EnvRelationCacheUtil.getRegName4Cache("/ecp/mapp/unknown"));
		} finally {
			if (reg == null) {
				System.clearProperty("mapp.vipaddress.reg");
			} else {
				System.setProperty("mapp.vipaddress.reg", reg);
			}
		}
	}

	@Test
	public void redisLoggerThroughMcLogUtil() {
		// A ListAppender attached to MCLogUtil's logback logger records the messages it logs
		// during the calls.
		Logger logger = (Logger) LoggerFactory.getLogger(MCLogUtil.class);
		ListAppender<ILoggingEvent> appender = new ListAppender<ILoggingEvent>();
		appender.start();
		logger.addAppender(appender);
		try {
			RedisUtil.getRedisService().set("h18log", "k", "v");
			assertTrue(lines(appender), lines(appender).contains("[TrackingLog][REDIS][set][cacheName=h18log"));
			appender.list.clear();
			// With cache.redis.log=false the same set logs no REDIS line; finally clears the
			// property and detaches the appender again.
			System.setProperty("cache.redis.log", "false");
			RedisUtil.getRedisService().set("h18log", "k", "v");
			assertFalse(lines(appender), lines(appender).contains("[REDIS]"));
		} finally {
			System.clearProperty("cache.redis.log");
			logger.detachAppender(appender);
		}
	}

	/**
	 * Joins the formatted messages one per line, so contains can search them and a failing
	 * assertion shows them.
	 */
	private static String lines(ListAppender<ILoggingEvent> appender) {
		StringBuilder sb = new StringBuilder();
		for (ILoggingEvent e : appender.list) {
			sb.append(e.getFormattedMessage()).append('\n');
		}
		return sb.toString();
	}
}
