/*
 * Starts the unified cache service. init first sets the cluster replication strategy, optional
 * Hazelcast and Redis from system properties and PropsUtil, then starts CacheServiceManager and
 * registers cache definitions with it. Definitions come from one fixed fx JSON resource, every
 * ecp.cache.json on the classpath, and the "com.syrotro.ecp.service.cache.point" extension point.
 * The private helpers record their choices in a CacheConfigUtil that init creates, so they only
 * work after init has made it. Names of caches that replicate updates, puts and removes are
 * gathered in the static DISTRIBUTED_CACHE set.
 */
package com.syrotro.ecp.service.cache.manager;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.CacheReplicateEnum;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.util.CacheConfigUtil;
import com.syrotro.ecp.service.cache.util.PortTestUtil;
import com.syrotro.ecp.service.cache.util.PropsUtil;
import com.syrotro.ecp.service.cache.util.RedisTestUtil;
import com.syrotro.ecp.service.register.ExtensionRegisterUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class CacheServiceBean {

	private static final Logger LOG = LoggerFactory.getLogger(CacheServiceBean.class);

	/**
	 * 缓存配置
	 */
	private static final String CACHE_CONFIG_JSON = "classpath*:/META-INF/ecp-cache/ecp.cache.json";
	/**
	 * Loaded with getResource as a single file, not a classpath* pattern, and put ahead of the
	 * classpath files, so its items are added first.
	 */
	private static final String FX_CACHE_CONFIG_JSON = "/META-INF/ecp-cache/ecp.cache.fx.json";

	private ObjectMapper objectMapper = new ObjectMapper();
	private Properties properties = new Properties();

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Static and mutable, and filled only by init; a name that appears twice is stored once
	 * because this is a Set.
	 */
	public static Set<String> DISTRIBUTED_CACHE = new HashSet<String>();

	private static final String DEFAULT_SESSIONS_NAME = "sessions";
	private static final String SESSIONS_TIMEOUT_KEY = "session.timeout.seconds";
	private static final String SESSIONS_NAME_KEY = "session.name";

	/**
	 * Null until init assigns it; setEhcacheReplicateCluster and setRedisConfig dereference it.
	 */
	private CacheConfigUtil cacheConfigUtil = null;

	public void init() {

		if (LOG.isInfoEnabled()) {
			LOG.info("正在启动统一缓存服务");
		}

		// Null when the -Dcache.tenant.appid property is not set.
		CacheConstants.CACHE_TENANT_APPID_VALUE = System.getProperty("cache.tenant.appid");
		cacheConfigUtil = new CacheConfigUtil();
		if (LOG.isInfoEnabled()) {
			LOG.info("cache.tenant.appid=[" + CacheConstants.CACHE_TENANT_APPID_VALUE + "]");
		}

		// With clustering on, Ehcache replication is set up first, and Redis is skipped only when
		// initHazelcast returns true.
		if (SysPropUtil.isTrue("cache.cluster.enabled")) {
			this.setEhcacheReplicateCluster();
			boolean replaceRedis = this.initHazelcast();
			if (!replaceRedis) {
				this.setRedisConfig();
			}
			if (LOG.isInfoEnabled()) {
				LOG.info("缓存服务集群同步设置完毕");
			}
		} else {
			this.setRedisConfig();
			if (LOG.isInfoEnabled()) {
				LOG.info("缓存服务使用redis集中式缓存");
			}
		}

		// Any Throwable from here on stops loading the remaining files and extensions; it is
		// logged, and the success message below is still written.
		try {
			CacheServiceManager.INSTANCE.startCacheService();

			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			Resource[] resources = resolver.getResources(CACHE_CONFIG_JSON);

			List<URL> files = new ArrayList<URL>();
			Resource fxResource = resolver.getResource(FX_CACHE_CONFIG_JSON);
			files.add(fxResource.getURL());
			for (Resource resource : resources) {
				files.add(resource.getURL());
			}

			for (URL url : files) {
				if (LOG.isInfoEnabled()) {
					LOG.info("加载缓存扩展点：" + url);
				}
				InputStream in = url.openStream();
				// Each file must hold a JSON array of CacheItem objects.
				JavaType type = TypeFactory.defaultInstance().constructParametricType(List.class, CacheItem.class);

				@SuppressWarnings({ "unchecked" })
				List<CacheItem> cacheItems = (List<CacheItem>) objectMapper.readValue(in, type);
				for (CacheItem cacheItem : cacheItems) {
					// Only the "sessions" item is adjusted. It is switched to Redis when
					// setRedisConfig enabled Redis earlier, optionally renamed, and given one
					// timeout for both idle and live time; for example
					// session.timeout.seconds=1800 sets both to "1800".
					if (DEFAULT_SESSIONS_NAME.equals(cacheItem.getClassId())) {
						if (cacheConfigUtil.isRedisEnabled()) {
							cacheItem.setCacheType(CacheFrameworkEnum.redis.name());
							if (LOG.isInfoEnabled()) {
								LOG.info("会话数据存储模式为:Redis");
							}
						}
						String sessionName = SysPropUtil.get(SESSIONS_NAME_KEY);
						if (sessionName != null) {
							cacheItem.setClassId(sessionName);
							if (LOG.isInfoEnabled()) {
								LOG.info("会话缓存仓库名称为:" + cacheItem.getClassId());
							}
						}
						String sessionTimeout = SysPropUtil.get(SESSIONS_TIMEOUT_KEY);
						if (sessionTimeout != null) {
							cacheItem.setTimeToIdleSeconds(sessionTimeout);
							cacheItem.setTimeToLiveSeconds(sessionTimeout);
							if (LOG.isInfoEnabled()) {
								LOG.info("会话过期时间设置为:" + cacheItem.getTimeToIdleSeconds());
							}
						}
					}
					// Built after any renaming, so a renamed session cache is registered under its
					// new classId.
					String cacheName = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());

					// All three flags must be non-null and equal "true" ignoring case, so "TRUE",
					// "true" and "True" qualify, but an item without replicateRemove does not.
					if (cacheItem.getReplicateUpdate() != null
							&& "true".equals(cacheItem.getReplicateUpdate().toLowerCase()) && cacheItem.getReplicatePut() != null
							&& "true".equals(cacheItem.getReplicatePut().toLowerCase()) && cacheItem.getReplicateRemove() != null
							&& "true".equals(cacheItem.getReplicateRemove().toLowerCase())) {
						DISTRIBUTED_CACHE.add(cacheName);
					}

					CacheServiceManager.INSTANCE.addCache(cacheItem);
				}
			}
			// Extension-registered items get the same distribution check but no session handling.
			CacheItem[] items = ExtensionRegisterUtil.getExtensions("com.syrotro.ecp.service.cache.point", CacheItem.class);
			for (CacheItem cacheItem : items) {
				String cacheName = StringUtil.genCacheName(cacheItem.getClassId(), cacheItem.getTypeId());

				if (cacheItem.getReplicateUpdate() != null && "true".equals(cacheItem.getReplicateUpdate().toLowerCase())
						&& cacheItem.getReplicatePut() != null && "true".equals(cacheItem.getReplicatePut().toLowerCase())
						&& cacheItem.getReplicateRemove() != null && "true".equals(cacheItem.getReplicateRemove().toLowerCase())) {
					DISTRIBUTED_CACHE.add(cacheName);
				}

				CacheServiceManager.INSTANCE.addCache(cacheItem);
			}

		} catch (Throwable e) {
			LOG.error("Cache Service init with error.", e);
		}
		if (LOG.isInfoEnabled()) {
			LOG.info("统一缓存服务启动成功");
		}
	}

	/**
	 * Picks one Ehcache replication strategy in priority order: JGROUPS when its properties are
	 * set, then JMS when a broker is reachable, then RMI when its properties are set.
	 */
	private void setEhcacheReplicateCluster() {
		PropsUtil instance = PropsUtil.getDefaultInstance();

		String distributedCacheConfig = instance.getValue("CACHE_CLUSTER_JGROUPS_PROPERTIES");
		if (StringUtil.isNotEmptyString(distributedCacheConfig)) {
			if (LOG.isInfoEnabled()) {
				LOG.info("设置Ehcache缓存数据同步策略为[JGROUPS],配置信息为:" + distributedCacheConfig);
			}
			instance.setValue("CACHE_CLUSTER_TYPE", CacheReplicateEnum.JGROUPS.name());
			instance.setValue("CACHE_CLUSTER_JGROUPS_PROPERTIES", distributedCacheConfig);
			this.cacheConfigUtil.setEhcacheReplicate(true);
		} else {

			distributedCacheConfig = instance.getValue("CACHE_CLUSTER_JMS_PROPERTIES");

			// A -Dmessage.activemq.server value overrides the JMS address from the properties.
			String activemqDev = System.getProperty("message.activemq.server");
			if (activemqDev != null) {
				distributedCacheConfig = activemqDev;
			}
			if (LOG.isInfoEnabled()) {
				LOG.info("缓存同步MQ地址：" + distributedCacheConfig);
			}

			// Element 0 holds the broker address and element 1 the text after "?", or null when
			// there is none.
			String[] mqUrlParts = this.getMQUrl(distributedCacheConfig);
			distributedCacheConfig = mqUrlParts[0];

			// JMS is chosen only if the address is non-empty and at least one broker accepts a
			// connection; otherwise control falls to the RMI branch.
			if (StringUtil.isNotEmptyString(distributedCacheConfig) && isMQConnected(distributedCacheConfig)) {
				int start = 0;
				int end = 0;

				distributedCacheConfig = StringUtil.randomMQConfigUrl(distributedCacheConfig);
				String defaultConfig = "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;"
						+ "providerURL=failover:(tcp://localhost:61616,tcp://localhost:61617)?randomize=false;"
						+ "replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;" + "getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;"
						+ "replicationTopicBindingName=ecpEhcacheTopic;" + "getQueueBindingName=ecpEhcacheQueue;timeoutMillis=" + "10000";
				// Broker parameters become extra entries; for example "a=1&b=2" appends ";a=1;b=2"
				// after timeoutMillis.
				if (StringUtil.isNotEmptyString(mqUrlParts[1])) {
					defaultConfig = defaultConfig + ";" + mqUrlParts[1].replaceAll("&", ";");
				}
				if (distributedCacheConfig.startsWith("failover")) {
					start = defaultConfig.indexOf("failover") - 1;
					end = defaultConfig.indexOf("?");
				} else {
					start = defaultConfig.indexOf("(");
					end = defaultConfig.indexOf(")");
				}
				distributedCacheConfig = defaultConfig.substring(0, start + 1) + distributedCacheConfig + defaultConfig.substring(end);

				instance.setValue("CACHE_CLUSTER_TYPE", CacheReplicateEnum.JMS.name());

				// Puts the app id into every binding name; for example app id "x" turns
				// ecpTopicConnectionFactory into ecpxTopicConnectionFactory.
				String replacement = "Name=ecp" + this.cacheConfigUtil.getAppId();
				distributedCacheConfig = distributedCacheConfig.replaceAll("Name=ecp", replacement);

				if (LOG.isInfoEnabled()) {
					LOG.info("设置Ehcache缓存数据同步策略为[JMS],配置信息为:" + distributedCacheConfig);
				}

				instance.setValue("CACHE_CLUSTER_JMS_PROPERTIES", distributedCacheConfig);

				// The broker credentials are handed on through system properties, and only when
				// they are non-empty.
				String username = instance.getValue("CACHE_CLUSTER_JMS_USERNAME");
				if (StringUtil.isNotEmpty(username)) {
					System.setProperty("message.activemq.username", username);
				}
				String password = instance.getValue("CACHE_CLUSTER_JMS_PASSWORD");
				if (StringUtil.isNotEmpty(password)) {
					System.setProperty("message.activemq.password", password);
				}
				this.cacheConfigUtil.setEhcacheReplicate(true);
			} else {
				// Unlike the JGROUPS and JMS branches, this branch does not call
				// setEhcacheReplicate.
				distributedCacheConfig = instance.getValue("CACHE_CLUSTER_RMI_PROPERTIES");
				if (StringUtil.isNotEmptyString(distributedCacheConfig)) {
					if (LOG.isInfoEnabled()) {
						LOG.info("设置Ehcache缓存数据同步策略为[RMI],配置信息为:" + distributedCacheConfig);
					}
					instance.setValue("CACHE_CLUSTER_TYPE", CacheReplicateEnum.RMI.name());
					instance.setValue("CACHE_CLUSTER_RMI_PROPERTIES", distributedCacheConfig);
				}
			}
		}
	}

	/**
	 * Records the Redis server list; a -Dcache.redis.server value overrides the
	 * CACHE_REDIS_SERVERS property.
	 */
	private void setRedisConfig() {
		String redisServers = PropsUtil.getDefaultInstance().getValue("CACHE_REDIS_SERVERS");

		String redisDev = System.getProperty("cache.redis.server");
		if (redisDev != null) {
			if (LOG.isInfoEnabled()) {
				LOG.info("服务环境启动项配置了-Dcache.redis.server参数,集中式缓存服务器地址为：" + redisDev);
			}
			redisServers = redisDev;
		}

		if (StringUtil.isNotEmptyString(redisServers)) {
			this.cacheConfigUtil.setRedisServers(redisServers);
			// The servers are stored either way, but Redis is marked enabled only when the
			// connection test succeeds.
			if (RedisTestUtil.isCacheServerConnected(this.cacheConfigUtil.getRedisServers())) {
				this.cacheConfigUtil.setRedisEnabled();
				if (LOG.isInfoEnabled()) {
					LOG.info("缓存适配器[Redis]集中式缓存启用,服务器地址为：" + redisServers);
				}
			}
		}
	}

	/**
	 * Registers a Hazelcast adapter and returns true only when it was added and
	 * -Dcache.hazelcast.replace_redis is exactly "true".
	 */
	public boolean initHazelcast() {
		String hazelcastConfig = System.getProperty("cache.hazelcast.server");
		if (hazelcastConfig == null) {
			return false;
		}

		// The property must split into exactly three parts, e.g. "a&b&c"; the parts are not
		// otherwise used here.
		String[] configParts = hazelcastConfig.split("&");
		if (configParts.length != 3) {
			return false;
		}

		String HAZELCAST_ADAPTER_CLASS = "com.syrotro.ecp.service.cache.impl.hazelcast.HazelcastAdapter";
		// The adapter is looked up by name, so its jar is optional; null means the class is
		// absent.
		Class<?> hazelcastClass = ClassUtil.getClass(HAZELCAST_ADAPTER_CLASS);
		if (hazelcastClass == null) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("没有检测到hazelcast，是否没有引入necp.cache.hazelcast.jar?");
			}

			return false;
		}

		CacheAdapter hazelcastAdapter = null;
		try {
			hazelcastAdapter = (CacheAdapter) ClassUtil.createObject(hazelcastClass);
		} catch (Throwable e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("创建hazelcast缓存适配器出错", e);
			}

			return false;
		}

		CacheServiceManager.INSTANCE.addAdapter(hazelcastAdapter);

		boolean replaceRedis = "true".equals(System.getProperty("cache.hazelcast.replace_redis"));
		if (replaceRedis) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("加载hazelcast并替换redis作为进程外缓存");
			}
		} else {
			if (LOG.isInfoEnabled()) {
				LOG.info("已加载hazelcast作为进程外缓存");
			}
		}

		return replaceRedis;
	}

	/**
	 * 拆分MQ服务器地址与其后的参数部分.
	 */
	private String[] getMQUrl(String url) {
		String[] mqUrlParts = new String[2];
		if (StringUtil.isNotEmptyString(url)) {
			String u = url;
			int index = u.indexOf("?");
			if (index > -1) {
				mqUrlParts[1] = u.substring(index + 1);
				u = u.substring(0, index);
			}
			mqUrlParts[0] = u;
		}
		return mqUrlParts;
	}

	/**
	 * 验证mq服务器的地址是否可以连接.
	 */
	private static boolean isMQConnected(String url) {
		boolean flag = false;
		if (url.startsWith("failover")) {
			int start = url.indexOf("(");
			int end = url.indexOf(")");
			String[] urls = url.substring(start, end).split(",");
			for (String u : urls) {
				String[] s = u.split(":");
				String ip = s[1].substring(2);
				int port = Integer.parseInt(s[2]);
				// A single reachable broker in the failover list is enough to return true.
				flag = flag || PortTestUtil.checkConnect(ip, port);
			}
		} else {
			String[] s = url.split(":");
			String ip = s[1].substring(2);
			int port = Integer.parseInt(s[2]);
			flag = PortTestUtil.checkConnect(ip, port);
		}
		if (!flag && LOG.isWarnEnabled()) {
			LOG.warn("配置的MQ消息服务器地址无法访问[" + url + "]," + "缓存集群JMS同步模式未开启");
		}
		return flag;
	}

}
