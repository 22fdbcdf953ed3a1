/*
 * Holds cache settings in a Properties object seeded with built-in defaults, with values from a
 * string, a file or another Properties laid over them by putAll, so later sources win key by key.
 * getDefaultInstance builds one shared instance lazily under the class lock, adds the tenant appid
 * when that constant is non-empty, then overlays the first classpath match of
 * META-INF/ecp.cache.properties. createInstance returns separate instances that skip both the
 * tenant value and the file.
 */
package com.syrotro.ecp.service.cache.util;

import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StreamUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Properties工具类
 */
public final class PropsUtil {

	/**
	 * The classpath*: prefix can match several resources, but loadFromFile reads only the first.
	 */
	private static final String CACHE_CONFIG_FILE = "classpath*:/META-INF/ecp.cache.properties";

	private static final IEcpLog LOG = EcpLogFactory.getLog(PropsUtil.class);
	
	private static PropsUtil defaultInstance = null;

	private Properties cacheProperties = null;
	
	private PropsUtil(){
		cacheProperties = new Properties();
		initDefaultConfig();
	}
	
	/**
	 * Every constructor applies these defaults first, so keys such as CACHE_REDIS_ENABLED have a
	 * value unless removed later.
	 */
	private void initDefaultConfig(){
		this.setValue("CACHE_FRAMEWORK", CacheConstants.CACHE_FRAMEWORK_VALUE); 
		this.setValue("CACHE_CLUSTER_RUN", "false");
		this.setValue("CACHE_DISK_STORE_PATH", "java.io.tmpdir/ehcache");
		this.setValue("CACHE_CLUSTER_TYPE", CacheConstants.CACHE_CLUSTER_TYPE_VALUE);
		this.setValue("CACHE_CLUSTER_RMI_PROPERTIES", "peerDiscovery=automatic,"+
                "multicastGroupAddress=231.2.3.4,"+
                "multicastGroupPort=4448,"+
                "timeToLive=32");
		this.setValue("CACHE_CLUSTER_JMS_PROPERTIES", "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;"+
							"providerURL=failover:(tcp://localhost:61616,tcp://localhost:61617)?randomize=false;"+
							"replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;"+
							"getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;"+
							"replicationTopicBindingName=ecpEhcacheTopic;"+
							"getQueueBindingName=ecpEhcacheQueue;"+
							"timeoutMillis=10000"); 
		this.setValue("CACHE_CLUSTER_JGROUPS_PROPERTIES", "connect=UDP("+
	                "(mcast_addr=231.12.21.132;mcast_port=45566;ip_ttl=32;"+
	                   "mcast_send_buf_size=150000;mcast_recv_buf_size=80000):"+
	                "PING(timeout=2000;num_initial_members=6):"+
	                "MERGE2(min_interval=5000;max_interval=10000):"+
	                "FD_SOCK:"+
	                "VERIFY_SUSPECT(timeout=1500):"+
	                "pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800;"+
	                   "max_xmit_size=8192):"+
	                "UNICAST(timeout=300,600,1200,2400):"+
	                "pbcast.STABLE(desired_avg_gossip=20000):"+
	               "FRAG(frag_size=8096;down_thread=false;up_thread=false):"+
	                "pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=true)");
		this.setValue("CACHE_REDIS_SERVERS", "localhost:6379");
		this.setValue("CACHE_REDIS_ENABLED", "false");
	}

	public void loadFromString(String content) {
		// Empty content leaves the current values unchanged.
		if (StringUtil.isEmptyString(content)) {
			return;
		}
		Properties properties = new Properties();
		ByteArrayInputStream inputStream = null;

		try {
			inputStream = new ByteArrayInputStream(content.getBytes("UTF-8"));
			// A load error is logged instead of thrown, and the merge below still runs with
			// whatever the properties object holds.
			properties.load(inputStream);
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error(e);
			}
		} finally {
			StreamUtil.closeStream(inputStream);
		}

		cacheProperties.putAll(properties);
	}

	public void loadFromFile(String filePath) {
		Properties properties = new Properties();
		InputStream inputStream = null;
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			try {
				Resource[] resources = resolver.getResources(filePath);
				// A missing resource returns early with a warning, leaving the current values
				// unchanged.
				if(resources==null || resources.length==0 || (!resources[0].exists())){
					if(LOG.isWarnEnabled()){
						LOG.warn("未能找到缓存配置文件:"+filePath);
					}
					return ;
				}
				if(LOG.isInfoEnabled()){
					LOG.info("读取缓存配置文件:"+resources[0].getURL());
				}
				inputStream = resources[0].getInputStream();
				properties.load(inputStream);
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error(e);
				}
			} finally {
				StreamUtil.closeStream(inputStream);
			}
		cacheProperties.putAll(properties);
	}

	/**
	 * synchronized, so concurrent first calls build a single instance and the file is read once.
	 */
	public static synchronized PropsUtil getDefaultInstance(){
		if(defaultInstance==null){
			defaultInstance = new PropsUtil();
			// Set before loadFromFile, so the file can override cache.tenant.appid.
			if(StringUtil.isNotEmptyString(CacheConstants.CACHE_TENANT_APPID_VALUE)){
				defaultInstance.setValue("cache.tenant.appid", CacheConstants.CACHE_TENANT_APPID_VALUE);
			}
			defaultInstance.loadFromFile(CACHE_CONFIG_FILE);
		}
		return defaultInstance;
	}

	public static PropsUtil createInstance(String propStr){
		PropsUtil propsUtil = new PropsUtil();
		propsUtil.loadFromString(propStr);
		return propsUtil;
	}
	
	public static PropsUtil createInstance(Properties properties){
		PropsUtil propsUtil = new PropsUtil();
		propsUtil.cacheProperties.putAll(properties);
		return propsUtil;
	}

	public String getCacheProperties(String key){
		// Missing keys give "" rather than null; non-String values added by putAll are turned into
		// text with String.valueOf.
		return String.valueOf(cacheProperties.get(key) == null ? "" : cacheProperties.get(key));
	}

	public String removeCacheProperties(String key) {
		return (String)cacheProperties.remove(key);
	}
	
	public String getValue(String key) {
		// Properties.getProperty returns null for a value that is not a String, unlike
		// getCacheProperties.
		return cacheProperties.getProperty(key);
	}
	
	public  String getValue(String key, String defaultValue) {
		return cacheProperties.getProperty(key, defaultValue);
	}
	
	public void removeValue(String key){
		cacheProperties.remove(key);
	}
	
	public void setValue(String key, String value){
		cacheProperties.setProperty(key, value);
	}

}
