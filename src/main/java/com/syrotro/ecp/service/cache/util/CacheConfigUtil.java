/*
 * Holds cache settings in a PropsUtil store: it reads them, fills in defaults, and parses the
 * Redis server string, including credentials that may be SM4-encrypted. Getters for Ehcache disk
 * path, cluster type and peer properties write the default back into the store when the value is
 * empty, so later reads see the same default. setRedisServers splits "host:port?k=v&..." into
 * separate keys, then decrypts credentials through an SM4 class loaded by reflection and named by
 * a constant here. The key comes from the server part of the string. The Redis getters and the
 * remove methods then read or clear those keys.
 */
package com.syrotro.ecp.service.cache.util;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.CacheConstants;
import com.syrotro.ecp.service.cache.CacheReplicateEnum;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 缓存配置工具类
 */
public final class CacheConfigUtil {

	private final static IEcpLog LOG = EcpLogFactory.getLog(CacheConfigUtil.class);
	/**
	 * Keys under which setRedisServers stores parsed values; the matching getters and remove
	 * methods read and clear the same keys.
	 */
	public static final String REDIS_PWD_KEY = "CACHE_REDIS_AUTH_KEY";
	public static final String REDIS_USERNAME_KEY = "CACHE_REDIS_USERNAME_KEY";
	public static final String REDIS_ACL_PASSWORD_KEY = "CACHE_REDIS_ACL_PASSWORD_KEY";
	public static final String REDIS_CLUSTER_KEY = "CACHE_REDIS_CLUSTER_KEY";
	public static final String REDIS_SENTINEL_KEY = "CACHE_REDIS_SENTINEL_KEY";

	/**
	 * Each segment prefix ends with '=', so substring(prefix.length()) yields the bare value;
	 * decrypt drops that last character when it names the parameter in a warning.
	 */
	private static final String REDIS_AUTH_URL_SEG 		  = "requirepass=";
	private static final String REDIS_USERNAME_URL_SEG 	  = "username=";
	private static final String REDIS_ACL_PASSWORD_URL_SEG = "aclpassword=";
	private static final String REDIS_CLUSTER_URL_SEG 	  = "cluster=";
	private static final String REDIS_SENTINEL_URL_SEG    = "sentinel=";
	private static final String REDIS_PWD_ENCRYPT		  = "encryptpwd=";
	
	/**
	 * Loaded by name through the context class loader. A ciphertext that starts with SM4CBC_PREFIX
	 * is routed to SM4CBC_CLASS, and any other ciphertext to SM4_CLASS.
	 */
	public static final String SM4_CLASS = "com.syrotro.ecp.core.service.encrypt.util.SM4EncryptUtil";
	public static final String SM4CBC_CLASS = "com.syrotro.ecp.core.service.encrypt.util.SM4CBCUtil";
	public static final String SM4CBC_PREFIX = "sm4cbc";
	/**
	 * Read once at class initialisation. getRealKey returns it unchanged as the CBC key, so the
	 * key argument is ignored for SM4CBC_CLASS.
	 */
	public static final String JDBC_PASSWD_ENCODE_KEY = ServerProps.getProperty("jdbc.password.encode.key", "REPLACE_WITH_SM4_KEY_HEX");
	
	/**
	 * Every setting this class reads or writes passes through this one store.
	 */
	private final PropsUtil propsUtil;
	
	//为使用单例PropsUtil
	public CacheConfigUtil() {
		this.propsUtil = PropsUtil.getDefaultInstance();
	}
	
	/**
	 * Lets a caller supply its own store instead of the shared default instance.
	 */
	public CacheConfigUtil(PropsUtil propsUtil) {
		this.propsUtil = propsUtil;
	}
	
	
	//--------------------------------------------------------官方Ehcache------------------------------------------
	public boolean isEhcacheReplicate() {
		// Only the exact lowercase string "true" counts; "TRUE" or a missing value give false.
		return "true".equals(propsUtil.getCacheProperties("CACHE_CLUSTER_RUN"));
	}
	
	public void setEhcacheReplicate(boolean isReplicate) {
		propsUtil.setValue("CACHE_CLUSTER_RUN", String.valueOf(isReplicate));
	}
	
	//--------------------------------------------------------Redis------------------------------------------
	
	public void setRedisEnabled() {
		// There is no matching method to turn the flag off; isRedisEnabled again tests for the
		// exact string "true".
		propsUtil.setValue("CACHE_REDIS_ENABLED", Boolean.TRUE.toString());
	}
	
	public boolean isRedisEnabled() {
		return "true".equals(propsUtil.getValue("CACHE_REDIS_ENABLED"));
	}
	
	//---------------------------------------------------Ehcache---------------------------------------------------
	public String getEhcacheDiskStorePath() {
		String diskStorePath = propsUtil.getCacheProperties("CACHE_DISK_STORE_PATH");
		// An empty path is replaced by the default and written back, so the next call finds it
		// set.
		if(StringUtil.isEmptyString(diskStorePath)) {
			propsUtil.setValue("CACHE_DISK_STORE_PATH","java.io.tmpdir/ehcache");
			diskStorePath = "java.io.tmpdir/ehcache";
		}
		return diskStorePath;
	}
	
	public String getEhcacheClusterType() {
		String clusterType = propsUtil.getCacheProperties("CACHE_CLUSTER_TYPE");
		if(StringUtil.isEmptyString(clusterType)) {
			propsUtil.setValue("CACHE_CLUSTER_TYPE", CacheConstants.CACHE_CLUSTER_TYPE_VALUE);
		    clusterType = CacheConstants.CACHE_CLUSTER_TYPE_VALUE;
		}
		return clusterType;
	}
	
	public String getEhcacheClusterClass(String clusterType) {
		
		// Matching ignores case through toUpperCase, so "jms" and "JMS" both select the JMS
		// factory.
		if(StringUtil.isEmptyString(clusterType) || clusterType.toUpperCase().equals(CacheReplicateEnum.RMI.name())) {
			return "net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory";
		}else if(clusterType.toUpperCase().equals(CacheReplicateEnum.JMS.name())) {
			return "net.sf.ehcache.distribution.jms.JMSCacheManagerPeerProviderFactory";
		}else if(clusterType.toUpperCase().equals(CacheReplicateEnum.JGROUPS.name())) {
			return "net.sf.ehcache.distribution.jgroups.JGroupsCacheManagerPeerProviderFactory";
		}
		// Reached by any type other than RMI, JMS or JGROUPS, so an unknown type falls back to the
		// RMI factory.
		return "net.sf.ehcache.distribution.RMICacheManagerPeerProviderFactory";
	}
	
	public String getEhcacheClusterProperty(String clusterType) {
		// Uses the same case-insensitive branching as getEhcacheClusterClass, so the factory class
		// and its properties always describe the same transport.
		if(StringUtil.isEmptyString(clusterType) || clusterType.toUpperCase().equals(CacheReplicateEnum.RMI.name())) {
			String rmiConfig = propsUtil.getValue("CACHE_CLUSTER_RMI_PROPERTIES");
			if(StringUtil.isEmptyString(rmiConfig)) {
				propsUtil.setValue("CACHE_CLUSTER_RMI_PROPERTIES", "peerDiscovery=automatic,multicastGroupAddress=231.2.3.4,multicastGroupPort=4448,timeToLive=32");
				rmiConfig = "peerDiscovery=automatic,multicastGroupAddress=231.2.3.4,multicastGroupPort=4448,timeToLive=32";
			}
			return rmiConfig;
		}else if(clusterType.toUpperCase().equals(CacheReplicateEnum.JMS.name())) {
			String jmsConfig = propsUtil.getValue("CACHE_CLUSTER_JMS_PROPERTIES");
			if(StringUtil.isEmptyString(jmsConfig)) {
				propsUtil.setValue("CACHE_CLUSTER_JMS_PROPERTIES", "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;providerURL=failover:(tcp://localhost:61616,tcp://localhost:61617)?randomize=false;replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;replicationTopicBindingName=ecpEhcacheTopic;getQueueBindingName=ecpEhcacheQueue;timeoutMillis=10000");
				jmsConfig = "initialContextFactoryName=com.syrotro.ecp.service.cache.impl.ehcache.jms.EhcacheMQInitialContextFactory;providerURL=failover:(tcp://localhost:61616,tcp://localhost:61617)?randomize=false;replicationTopicConnectionFactoryBindingName=ecpTopicConnectionFactory;getQueueConnectionFactoryBindingName=ecpQueueConnectionFactory;replicationTopicBindingName=ecpEhcacheTopic;getQueueBindingName=ecpEhcacheQueue;timeoutMillis=10000";
			}
			return jmsConfig;
		}else if(clusterType.toUpperCase().equals(CacheReplicateEnum.JGROUPS.name())) {
			String jgroupsConfig = propsUtil.getValue("CACHE_CLUSTER_JGROUPS_PROPERTIES");
			if(StringUtil.isEmptyString(jgroupsConfig)) {
				propsUtil.setValue("CACHE_CLUSTER_JGROUPS_PROPERTIES", "connect=UDP((mcast_addr=231.12.21.132;mcast_port=45566;ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):PING(timeout=2000;num_initial_members=6):MERGE2(min_interval=5000;max_interval=10000):FD_SOCK:VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800;max_xmit_size=8192):UNICAST(timeout=300,600,1200,2400):pbcast.STABLE(desired_avg_gossip=20000):FRAG(frag_size=8096;down_thread=false;up_thread=false):pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=true)");
				jgroupsConfig = "connect=UDP((mcast_addr=231.12.21.132;mcast_port=45566;ip_ttl=32;mcast_send_buf_size=150000;mcast_recv_buf_size=80000):PING(timeout=2000;num_initial_members=6):MERGE2(min_interval=5000;max_interval=10000):FD_SOCK:VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(gc_lag=50;retransmit_timeout=300,600,1200,2400,4800;max_xmit_size=8192):UNICAST(timeout=300,600,1200,2400):pbcast.STABLE(desired_avg_gossip=20000):FRAG(frag_size=8096;down_thread=false;up_thread=false):pbcast.GMS(join_timeout=5000;join_retry_timeout=2000;shun=false;print_local_addr=true)";
			}
			return jgroupsConfig;
		}
		
		// An unrecognised type gets the RMI properties, matching the RMI factory that
		// getEhcacheClusterClass returns for it.
		String rmiConfig = propsUtil.getValue("CACHE_CLUSTER_RMI_PROPERTIES");
		if(StringUtil.isEmptyString(rmiConfig)) {
			propsUtil.setValue("CACHE_CLUSTER_RMI_PROPERTIES", "peerDiscovery=automatic,multicastGroupAddress=231.2.3.4,multicastGroupPort=4448,timeToLive=32");
			rmiConfig = "peerDiscovery=automatic,multicastGroupAddress=231.2.3.4,multicastGroupPort=4448,timeToLive=32";
		}
		return rmiConfig;
	}
	
	//------------------------------------------------DISTRIBUTED---------------------------------------------
	public String getRedisServers() {
		String redisServers = propsUtil.getCacheProperties("CACHE_REDIS_SERVERS");
		if(StringUtil.isEmptyString(redisServers)) {
			// Goes through setRedisServers; the default contains no '?', so only
			// CACHE_REDIS_SERVERS is written.
			setRedisServers("localhost:6379");
			redisServers = "localhost:6379";
		}
		return redisServers;
	}
	
	/**
	 * 获取SM4算法用于加解密的真实的密钥.
	 * @param sm4class SM4加密实现类名
	 * @param key 用于生成密钥的字符串
	 * @return 用于加解密的真实的密钥.
	 */
	static String getRealKey(String sm4class, String key) {
		// CBC ignores the key argument; the key derivation below applies only to the plain SM4
		// class.
		if(sm4class.equals(SM4CBC_CLASS)) {
			return JDBC_PASSWD_ENCODE_KEY;
		}
		char[] salts = new char[] {'p', 'l', 'a', 'c','e','h','o','l','d','e','r','s'};
		StringBuilder tempBuf = new StringBuilder();
		char[] chars = key.toCharArray();
		int mode;
		int minLen = 16;
		// Each key character is followed by one salt character picked by its code modulo 12. For
		// key "ab": 'a'=97, 97%12=1 gives 'l'; 'b'=98, 98%12=2 gives 'a'; result "alba".
		for(int i=0;i<chars.length;i++) {
			mode = chars[i]%salts.length;
			tempBuf.append(chars[i]);
			tempBuf.append(salts[mode]);
		}
		String realKey = tempBuf.toString();
		// Pads with spaces to the next multiple of 16. "alba" has length 4, so addCount=4 and 12
		// spaces make 16 chars. A length already divisible by 16 gives addCount 0 and gains 16
		// spaces.
		int addCount = realKey.length() % minLen;
		for(int i=addCount;i<minLen;i++) {
			realKey = realKey + " ";
		}
		// The derived key is logged only when the JVM property cache.redis.print.encryptkey is
		// set, whatever its value.
		if (System.getProperty("cache.redis.print.encryptkey") != null) {
			LOG.info("cache.redis.encrypt.key" + "=[" + realKey + "]");
		}
		// getBytes uses the platform default charset; the 16 ASCII characters of the example
		// become 16 bytes, which is 32 lowercase hex digits.
		return getHexString(realKey.getBytes(), false);
	}
	
	private static boolean checkHex(String hex) {
		for(int i=0;i<hex.length();i++) {
			char chr = hex.charAt(i);
			// Only lowercase hex digits pass, so uppercase ciphertext is rejected; an empty string
			// passes because the loop never runs.
			boolean valid = (chr>='a'&& chr<='f') || (chr>='0'&&chr<='9');
			if(!valid) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 解密redis的密码
	 * @param cipherText 密文
	 * @param key 用于生成密钥的字符串
	 * @param sm4Clazz SM4加密实现类名
	 * @param classLoader 加载加密实现类的类加载器
	 * @return 解密后的redis的密码
	 */
	static String decryptPwd(String cipherText, String key,String sm4Clazz,ClassLoader classLoader) {
		if (CacheConfigUtil.LOG.isInfoEnabled()) {
			CacheConfigUtil.LOG.info("redis密码已加密.密文为["+cipherText+"]");
		}
		String toCheckCipherText = cipherText;
		// The sm4cbc marker is removed only when the CBC class is chosen, so the hex check and the
		// decrypt call see the bare ciphertext.
		if(sm4Clazz.equals(SM4CBC_CLASS)) {
			if(cipherText.startsWith(SM4CBC_PREFIX)) {
				toCheckCipherText = cipherText.substring(SM4CBC_PREFIX.length());
			}
		}
		// A malformed ciphertext fails here with a RuntimeException before any class is loaded.
		if(!checkHex(toCheckCipherText)) {
			throw new RuntimeException("当前redis密码的密文不是十六进制格式.cipherText="+cipherText);
		}
		String pwd = null;
		try {
			String charset = "UTF-8";
			String realKeyHex = getRealKey(sm4Clazz, key);
			if (System.getProperty("cache.redis.print.encryptkey") != null) {
				LOG.info("cache.redis.encrypt.key" + ".hex=" + realKeyHex);
			}
			
			
			Object[] params;
			String method;
			// The two implementations take arguments in different orders: CBC takes key then
			// ciphertext, plain SM4 takes ciphertext, key and charset.
			if(sm4Clazz.equals(SM4CBC_CLASS)) {
				params = new Object[]{realKeyHex,toCheckCipherText};
				method = "uncoverMsg";
			}else {
				params = new Object[]{toCheckCipherText,realKeyHex,charset};
				method = "decodeStr";
			}
			Class<?> clazz = classLoader.loadClass(sm4Clazz);
			pwd = (String)ClassUtil.callMethod(clazz, method, params);
		}catch(Throwable e) {
			throw new RuntimeException("解密redis密码失败.cipherText="+toCheckCipherText,e);
		}
		
		return pwd;
	}
	
	private static String getHexString(byte[] bytes, boolean upperCase) {
	    String ret = "";
	    final int mode = 0xFF;
	    final int add = 0x100;
	    final int hex = 16;
	    for (int i = 0; i < bytes.length; i++) {
	      // Adding 0x100 forces three hex digits, and substring(1) keeps the last two. Byte 0x0A:
	      // 10+256=266 gives "10a", then "0a". Byte -1: -1&0xFF=255, 255+256=511 gives "1ff", then
	      // "ff".
	      ret += Integer.toString((bytes[i] & mode) + add, hex).substring(1);
	    }
	    return upperCase ? ret.toUpperCase() : ret;
	}

	/**
	 * 加密redis密码.
	 * @param plainText 明文密码
	 * @param key 用于生成密钥的字符串
	 * @param sm4Clazz SM4加密实现类名
	 * @param classLoader 加载加密实现类的类加载器
	 * @return 加密后的redis密码密文.
	 */
	static String encryptPwd(String plainText,String key,String sm4Clazz,ClassLoader classLoader) {
		String pwd = null;
		try {
			// Uses the same key derivation and method-name split as decryptPwd, with protectMsg
			// and encodeStr as the counterparts of uncoverMsg and decodeStr.
			String realKeyHex = getRealKey(sm4Clazz, key);
			Object[] params;
			String method;
			
			if(sm4Clazz.equals(SM4CBC_CLASS)) {
				params = new Object[]{realKeyHex,plainText};
				method = "protectMsg";
			}else {
				params = new Object[]{plainText,realKeyHex};
				method = "encodeStr";
			}
			Class<?> clazz = classLoader.loadClass(sm4Clazz);
			pwd = (String)ClassUtil.callMethod(clazz, method, params);
		}catch(Throwable e) {
			// Unlike decryptPwd, a failure is only logged and null is returned; decrypt treats
			// null as "no suggestion available".
			LOG.error("加密redis密码失败:"+e.toString());
		}
		return pwd;
	}
	
	private String decrypt(String server,String paramName,String paramVal,boolean encrypt) {
		// The context class loader lets the SM4 classes come from the caller's class path.
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		if(encrypt) {
			if(paramVal.startsWith(SM4CBC_PREFIX)) {
				paramVal   	  	   = decryptPwd(paramVal,server,SM4CBC_CLASS,classLoader);
			} else {
				paramVal   	  	   = decryptPwd(paramVal,server,SM4_CLASS,classLoader);
			}	
		}else if(paramVal.length()>0){
			String cipherText = encryptPwd(paramVal, server, SM4_CLASS,classLoader);
			String cipherTextForCBC = encryptPwd(paramVal, server, SM4CBC_CLASS,classLoader);
			if(cipherText!=null) {
				// Strips the trailing '=' from the segment name, so "requirepass=" is shown as
				// "requirepass".
				String param = paramName.substring(0,paramName.length()-1);
				LOG.warn("\r\n当前redis配置参数"+param+"为明文,不符合安全要求，请使用该明文的加密配置:\r\n"
						+ "SM4加密配置：encryptpwd=true&"+paramName+cipherText
						+ (cipherTextForCBC!=null ? "\r\n"
						+ "SM4CBC加密配置：encryptpwd=true&"+paramName+SM4CBC_PREFIX+cipherTextForCBC : ""));
			}
		}
		return paramVal;
	}
	
	//例: 127.0.0.1:6379?requirepass=xxx&encryptpwd=true
	public void setRedisServers(String redisServersValue) {
		
		if(!StringUtils.isEmpty(redisServersValue)) {
			int index = redisServersValue.indexOf("?");
			// index>0 also sends a string that starts with '?' to the else branch, where the whole
			// string is stored as the server.
			if(index>0) {
				
				String server = redisServersValue.substring(0, index);
				String parameter = redisServersValue.substring(index+1);
				// Only the part before '?' is stored as the server list.
				propsUtil.setValue("CACHE_REDIS_SERVERS",server);
				String [] params = parameter.split("&");
				
				String pwd = null;
				String aclpassword = null;
				String username = null;
				boolean encrypt = false;
				
				// The loop only collects values, because encryptpwd may come after the
				// credentials; decryption waits until the flag is known. Unrecognised segments are
				// ignored.
				for(String param : params) {
					if(param.startsWith(REDIS_AUTH_URL_SEG)) {
						pwd = param.substring(REDIS_AUTH_URL_SEG.length());
					} else if(param.startsWith(REDIS_CLUSTER_URL_SEG)) {
						String cluster = param.substring(REDIS_CLUSTER_URL_SEG.length());
							propsUtil.setValue(REDIS_CLUSTER_KEY,cluster);
					} else if(param.startsWith(REDIS_PWD_ENCRYPT)) {
						// Case-insensitive, so "encryptpwd=TRUE" also enables decryption; without
						// the segment, values are treated as plaintext.
						encrypt = param.substring(REDIS_PWD_ENCRYPT.length()).toLowerCase().equals("true");
					} else if(param.startsWith(REDIS_USERNAME_URL_SEG)) {
						username = param.substring(REDIS_USERNAME_URL_SEG.length());
						// The raw value stored here is overwritten after the loop with the result
						// of decrypt.
						propsUtil.setValue(REDIS_USERNAME_KEY,username);
					} else if(param.startsWith(REDIS_ACL_PASSWORD_URL_SEG)) {
						aclpassword = param.substring(REDIS_ACL_PASSWORD_URL_SEG.length());
						propsUtil.setValue(REDIS_ACL_PASSWORD_KEY,aclpassword);
					} else if(param.startsWith(REDIS_SENTINEL_URL_SEG)) {
						String sentinel = param.substring(REDIS_SENTINEL_URL_SEG.length());
						propsUtil.setValue(REDIS_SENTINEL_KEY,sentinel);
					}
				}
				// The method never clears a key whose segment is absent; the remove methods exist
				// for that.
				if(username != null) {
					username = decrypt(server,REDIS_USERNAME_URL_SEG,username,encrypt);
					propsUtil.setValue(REDIS_USERNAME_KEY, username);
				}
				if(pwd!=null) {
					pwd = decrypt(server,REDIS_AUTH_URL_SEG,pwd,encrypt);
					propsUtil.setValue(REDIS_PWD_KEY, pwd);
				}
				if(aclpassword != null) {
					aclpassword = decrypt(server,REDIS_ACL_PASSWORD_URL_SEG,aclpassword,encrypt);
					propsUtil.setValue(REDIS_ACL_PASSWORD_KEY,aclpassword);
				}
			} else {
				// Without a query part, only the server list is updated; credential, cluster and
				// sentinel keys are not changed.
				propsUtil.setValue("CACHE_REDIS_SERVERS",redisServersValue);
			}
		}
	}
	
	public boolean isRedisCluster() {
		// The value stored from the cluster= segment enables cluster mode only if it is exactly
		// "true".
		return "true".equals(propsUtil.getCacheProperties(REDIS_CLUSTER_KEY));
	}
	
	public boolean isRedisSentinel() {
		return "true".equals(propsUtil.getCacheProperties(REDIS_SENTINEL_KEY));
	}
	
	public String getRedisPwd() {
		return propsUtil.getCacheProperties(REDIS_PWD_KEY);
	}
	
	public String getUsername() {
		return propsUtil.getCacheProperties(REDIS_USERNAME_KEY);
	}

	public String getAclpassword() {
		return propsUtil.getCacheProperties(REDIS_ACL_PASSWORD_KEY);
	}
	
	public String getAppId() {
		return getAppId(null);
	}
	
	public String getAppId(String cacheName) {
		//cache.tenant.appid
		String tenantAppId = null;
		// Lookup order: system property "cache.tenant.appid.<cacheName>" (e.g.
		// cache.tenant.appid.orders), then the store's "cache.tenant.appid", then the
		// application's own id.
		if(cacheName!=null) {
			tenantAppId = SysPropUtil.get("cache.tenant.appid."+cacheName);
		}
		
		if(StringUtil.isEmptyString(tenantAppId)) {
			tenantAppId = propsUtil.getCacheProperties("cache.tenant.appid");
		}
		
		if(StringUtil.isEmptyString(tenantAppId)) {
			return ApplicationConfig.INSTANCE.getAppId();
		}
		return tenantAppId;
	}

	private int getPropConfig(String prop,int defaultValue) {
		// A numeric value in the store wins over a JVM system property of the same name, which
		// wins over the default; non-numeric values are skipped, not rejected.
		String instLevelConfig = propsUtil.getCacheProperties(prop);
		if(StringUtil.isNotEmpty(instLevelConfig) && StringUtil.isNumeric(instLevelConfig)) {
			return Integer.parseInt(instLevelConfig);
		}
		
		String appLevelConfig = System.getProperty(prop);
		if(StringUtil.isNotEmpty(appLevelConfig) && StringUtil.isNumeric(appLevelConfig)) {
			return Integer.parseInt(appLevelConfig);
		}
		return defaultValue;
	}
	
	public int getRedisMaxActiveConn() {
		return getPropConfig("ecp.cache.redis.config.maxtotal",CacheConstants.CACHE_REDIS_MAXACTIVE_VALUE);
	}

	public int getRedisMaxIdleConn() {
		return getPropConfig("ecp.cache.redis.config.maxidle",CacheConstants.CACHE_REDIS_MAXIDLE_VALUE);
	}
	
	public boolean isTestOnBorrow() {
		// Read from server properties, not from propsUtil, so setting this key in the cache store
		// has no effect.
		return "true".equals(ServerProps.getProperty("ecp.cache.redis.config.testonborrow"));
	}
	
	public boolean isTestOnReturn() {
		return "true".equals(ServerProps.getProperty("ecp.cache.redis.config.testonreturn"));
	}
	
	public void removeRedisPwd() {
		// Clears only the stored password; username and ACL password have their own remove
		// methods.
		propsUtil.removeValue(REDIS_PWD_KEY);
	}

	public void removeUsername() {
		propsUtil.removeValue(REDIS_USERNAME_KEY);
	}

	public void removeAclpassword() {
		propsUtil.removeValue(REDIS_ACL_PASSWORD_KEY);
	}
}
