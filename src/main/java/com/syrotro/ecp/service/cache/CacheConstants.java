/*
 * Central table of cache setting keys and their defaults. Most entries pair a key such as
 * CACHE_CLUSTER_RUN with a _VALUE default. Alongside these sit Ehcache factory class names for
 * RMI, JMS and JGroups replication, Redis and Ignite keys, and size and time units. Every field is
 * final except CACHE_TENANT_APPID_VALUE, which is read from a system property when the class
 * loads.
 */
package com.syrotro.ecp.service.cache;

public final class CacheConstants {
	public final static String CACHE_FRAMEWORK = "CACHE_FRAMEWORK";
	/**
	 * Derived from the enum constant's name, so it is "ehcache"; renaming that constant changes
	 * this default.
	 */
	public final static String CACHE_FRAMEWORK_VALUE = CacheFrameworkEnum.ehcache.name();

	/**
	 * A fully qualified class name kept as a string, so the compiler cannot check it; moving or
	 * renaming the class leaves this text stale.
	 */
	public final static String CACHE_TRANSACTION_CLASS = "com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheTransactionManager";
	public final static String EHCACHE_CONFIG_XML = "ehcache.xml";
	
	public final static String CACHE_CLUSTER_RUN = "CACHE_CLUSTER_RUN";
	public final static String CACHE_CLUSTER_RUN_VALUE = "false";

	public final static String CACHE_CLUSTER_TYPE = "CACHE_CLUSTER_TYPE";
	/**
	 * Resolves to "RMI" through the enum name, so RMI is the default replication type, while
	 * clustering itself defaults to the text "false".
	 */
	public final static String CACHE_CLUSTER_TYPE_VALUE = CacheReplicateEnum.RMI.name();
	public final static String CACHE_DISK_STORE_PATH = "CACHE_DISK_STORE_PATH";
	/**
	 * Starts with the java.io.tmpdir property name as literal text, not with a resolved directory
	 * path.
	 */
	public final static String CACHE_DISK_STORE_PATH_VALUE = "java.io.tmpdir/ehcache";

	public final static String CACHE_TENANT_APPID_KEY = "cache.tenant.appid";
	/**
	 * Not final, and read once at class load. It is null when the property is unset, and setting
	 * the property later does not change it unless this field is reassigned.
	 */
	public static String CACHE_TENANT_APPID_VALUE = System.getProperty(CACHE_TENANT_APPID_KEY);
	
	public final static String CACHE_REDIS_THREADCACHE_KEY = "cache.redis.threadcache";
	public final static String CACHE_REDIS_LOG_KEY = "cache.redis.log";
	
	public final static String CACHE_CLUSTER_RMI_BOOTSTRAP_FACTORY = "net.sf.ehcache.distribution.RMIBootstrapCacheLoaderFactory";
	public final static String CACHE_CLUSTER_RMI_BOOTSTRAP_FACTORY_CONFIG = "bootstrapAsynchronously=true,maximumChunkSizeBytes=5000000";
	
	public final static String CACHE_CLUSTER_RMI_PROPERTIES = "CACHE_CLUSTER_RMI_PROPERTIES";
	public final static String CACHE_CLUSTER_RMI_PROPERTIES_VALUE = "peerDiscovery=automatic,multicastGroupAddress=231.2.3.4,multicastGroupPort=4448,timeToLive=32";
	public final static String CACHE_CLUSTER_RMI_PROVIDER_FACTORY = "net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory";

	public final static String CACHE_CLUSTER_JMS_CACHELOADER_FACTORY = "net.sf.ehcache.distribution.jms.JMSCacheLoaderFactory";
	public final static String CACHE_CLUSTER_JMS_REPLICATOR_FACTORY = "net.sf.ehcache.distribution.jms.JMSCacheReplicatorFactory";
	public final static String CACHE_CLUSTER_JMS_PROPERTIES = "CACHE_CLUSTER_JMS_PROPERTIES";
	public final static String CACHE_CLUSTER_JMS_USERNAME = "CACHE_CLUSTER_JMS_USERNAME";
	public final static String CACHE_CLUSTER_JMS_PASSWORD = "CACHE_CLUSTER_JMS_PASSWORD";
	public final static String CACHE_CLUSTER_JMS_REGEX = "Name=ecp";
	/**
	 * Settings are separated by semicolons, not commas as in the RMI strings, because the provider
	 * URL itself contains commas; splitting this string on commas would cut it apart.
	 */
	public final static String CACHE_CLUSTER_JMS_PROPERTIES_VALUE = "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;providerURL=failover:(tcp://localhost:61616,tcp://localhost:61617)?randomize=false;replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;replicationTopicBindingName=ecpEhcacheTopic;getQueueBindingName=ecpEhcacheQueue;timeoutMillis=10000";
	public final static String CACHE_CLUSTER_JMS_PROVIDER_FACTORY = "net.sf.ehcache.distribution.jms.JMSCacheManagerPeerProviderFactory";

	public final static String CACHE_CLUSTER_JGROUPS_BOOTSTRAP_FACTORY = "net.sf.ehcache.distribution.jgroups.JGroupsBootstrapCacheLoaderFactory";
	public final static String CACHE_CLUSTER_JGROUPS_BOOTSTRAP_FACTORY_CONFIG = "bootstrapAsynchronously=true,maximumChunkSizeBytes=5000000";
	public final static String CACHE_CLUSTER_JGROUPS_REPLICATOR_FACTORY = "net.sf.ehcache.distribution.jgroups.JGroupsCacheReplicatorFactory";
	public final static String CACHE_CLUSTER_JGROUPS_PROPERTIES = "CACHE_CLUSTER_JGROUPS_PROPERTIES";
	/**
	 * One JGroups stack string: protocols are separated by colons, and each protocol's settings
	 * sit in parentheses, separated by semicolons.
	 */
	public final static String CACHE_CLUSTER_JGROUPS_PROPERTIES_VALUE = "connect=UDP((mcast_addr=231.12.21.132;mcast_port=45566;ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):PING(timeout=2000;num_initial_members=6):MERGE2(min_interval=5000;max_interval=10000):FD_SOCK:VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800;max_xmit_size=8192):UNICAST(timeout=300,600,1200,2400):pbcast.STABLE(desired_avg_gossip=20000):FRAG(frag_size=8096;down_thread=false;up_thread=false):pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=true)";
	public final static String CACHE_CLUSTER_JGROUPS_PROVIDER_FACTORY = "net.sf.ehcache.distribution.jgroups.JGroupsCacheManagerPeerProviderFactory";

	public final static String THREAD_CACHE_NAME_PREFIX = "ThreadCache";
	
	public final static String CACHE_RMI_NAME_VALUE = "ecpcache";

	/**
	 * Count units: WAN is 10000 and MILLION is 1000000.
	 */
	public final static int WAN = 10000;
	public final static int MILLION = 1000000;
	/**
	 * Time units are in seconds: HOUR6 is 6 × 3600 = 21600, DAY is 24 × 3600 = 86400, and MONTH is
	 * 30 × 86400 = 2592000.
	 */
	public final static int SECOND = 1;
	public final static int MINUTE = 60;
	public final static int HOUR = 3600;
	public final static int HOUR6 = 21600;
	public final static int DAY = 86400;
	public final static int MONTH = 2592000;
	public final static int INT128 = 128;
	/**
	 * Byte units are powers of two: KB64 is 64 × 1024 = 65536 and MB is 1024 × 1024 = 1048576.
	 */
	public final static int KB = 1024;
	public final static int KB64 = 65536;
	public final static int MB = 1048576;
	/**
	 * The same limit in two forms: the text "20M" here and, below, 20 × 1048576 = 20971520 bytes
	 * as an int.
	 */
	public final static String DEFAULT_MAX_INMEMORY = "20M";
	public final static int DEFAULT_MAX_BYTES_INMEMORY = 20 * MB;
	/**
	 * 2^30 still fits in an int, whose maximum is 2147483647; 2^31 would not.
	 */
	public final static int GB = 1073741824;
	/**
	 * The L suffix makes the multiply long; in int arithmetic, 1024 × 2^30 = 2^40 would wrap to 0.
	 */
	public final static long TB = 1024L * GB;
	public final static String CACHE_REDIS_SERVERS = "CACHE_REDIS_SERVERS";
	public final static String CACHE_REDIS_SERVERS_DEFAULT_VALUE = "localhost:6379";
	public final static String CACHE_REDIS_ENABLED = "CACHE_REDIS_ENABLED";
	public final static String CACHE_REDIS_ENABLED_VALUE = "false";

	/**
	 * Each _PARAM is a property key and the int that follows is its default: 50 for maxtotal and 5
	 * for maxidle.
	 */
	public final static String CACHE_REDIS_MAXACTIVE_VALUE_PARAM = "ecp.cache.redis.config.maxtotal";
	public final static int CACHE_REDIS_MAXACTIVE_VALUE = 50;
	public final static String CACHE_REDIS_MAXIDLE_VALUE_PARAM = "ecp.cache.redis.config.maxidle";
	public final static int CACHE_REDIS_MAXIDLE_VALUE = 5;
	/**
	 * No property key sits beside this value, so it is a fixed default.
	 */
	public final static long CACHE_REDIS_MAXWAIT_VALUE = 1000;
	
	public final static String CACHE_IGNITE_SERVERS = "CACHE_IGNITE_SERVERS";
	public final static String CACHE_IGNITE_SERVERS_DEFAULT_VALUE = "127.0.0.1:47500..47509";
	public final static String CACHE_IGNITE_ENABLED = "CACHE_IGNITE_ENABLED";
	public final static String CACHE_IGNITE_ENABLED_VALUE = "true";
	
	public final static String CACHE_REDIS_TESTONBORROW_VALUE_PARAM = "ecp.cache.redis.config.testonborrow";
	public final static String CACHE_REDIS_TESTONRETURN_VALUE_PARAM = "ecp.cache.redis.config.testonreturn";
}
