/*
 * Resolves the access key and token headers for reaching the cloud cache, trying system properties
 * specific to one cache store first and the shared pair second. loadConfig and isConfigWell run
 * the same private lookup and differ only in whether a missing pair throws or gives null. Once the
 * shared pair is found it is kept in a static field, while a store-specific pair is reread on
 * every call. getAlternativeAdapter separately picks a fallback cache adapter once and keeps it:
 * the redis one when it exists and its server is started, otherwise ehcache.
 */
package com.syrotro.ecp.service.cache.util;

import com.google.common.collect.ImmutableMap;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.adapter.CacheAdapter;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.util.Map;

public class CloudCacheConfigUtil {
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(CloudCacheConfigUtil.class);
	
	public static final String PROPERTY_AK="ecp.cloud.cache.apikey";
	public static final String PROPERTY_SK_TOKEN="ecp.cloud.cache.token";
	private static final String HEADER_AK="cloud-ak";
	private static final String HEADER_SK_TOKEN="cloud-sk-token";
	
	/**
	 * Kept shared header map; it stays null until both shared properties are non-empty, so each
	 * lookup reads them again until then.
	 */
	private static Map<String,String> shareConfig=null;
	
	private static CacheAdapter altertiveAdapter = null;
	
	public static Map<String,String> loadPrivateConfig(String cacheStore){
		// Per-store property names add "." and the store name, e.g. store "orders" reads
		// "ecp.cloud.cache.apikey.orders" and "ecp.cloud.cache.token.orders".
		String akParam = PROPERTY_AK+"."+cacheStore;
		String tokenParam = PROPERTY_SK_TOKEN+"."+cacheStore;
		String akValue = SysPropUtil.get(akParam);
		String tokenValue = SysPropUtil.get(tokenParam);
		// Both values must be non-empty; if only one is set, null is returned and loadConfig falls
		// back to the shared pair.
		if(StringUtil.isNotEmptyString(akValue)&&StringUtil.isNotEmptyString(tokenValue)){
			if(LOG.isInfoEnabled()){
				LOG.info("使用特定缓存仓库"+cacheStore+"的连接配置"+akParam+"与"+tokenParam+"访问云缓存");
			}
			// The map is keyed by the header names, not the property names, and cannot be changed
			// by callers.
			return ImmutableMap.of(HEADER_AK, akValue, HEADER_SK_TOKEN, tokenValue);
		}
		return null;
	}
	
	public static Map<String,String> loadSharedConfig(){
		if(shareConfig==null){
			String akValue = SysPropUtil.get(PROPERTY_AK);
			String tokenValue = SysPropUtil.get(PROPERTY_SK_TOKEN);
			if(StringUtil.isNotEmptyString(akValue)&&StringUtil.isNotEmptyString(tokenValue)){
				if(LOG.isInfoEnabled()){
					LOG.info("使用共享连接配置"+PROPERTY_AK+"与"+PROPERTY_SK_TOKEN+"访问云缓存");
				}
				shareConfig = ImmutableMap.of(HEADER_AK, akValue, HEADER_SK_TOKEN, tokenValue);
			}
		}
		return shareConfig;
	}

	/**
	 * Lookup order is private pair, then shared pair; with isThrowException false a missing pair
	 * simply returns null.
	 */
	private static Map<String,String> loadConfig(String cacheStore,boolean isThrowException){
		Map<String,String> config = loadPrivateConfig(cacheStore);
		//特定连接未配置、则查找共享
		if(config==null){
			config = loadSharedConfig();
			//独立、共享配置均未找到、则报错
			if(config==null && isThrowException){
				String error = new StringBuilder().append("未发现云缓存").append(cacheStore).append("的私有或共享连接配置")
						.append(PROPERTY_AK).append("与").append(PROPERTY_SK_TOKEN).toString();
				if(LOG.isErrorEnabled()){
					LOG.error(error);
				}
				throw new EcpRuntimeException("CloudCache.ConfigMissed",error);
			}
		}	
		return config;
	}
	
	public static boolean isConfigWell(String cacheStore){
		return loadConfig(cacheStore,false)!=null;
	}
	
	public static Map<String,String> loadConfig(String cacheStore){
		return loadConfig(cacheStore,true);
	}
	
	public static CacheAdapter getAlternativeAdapter(){
		// The choice is made on the first call only; later changes in redis availability do not
		// alter the stored adapter.
		if(altertiveAdapter==null){
			if(null != CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis) && CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).isCacheServerStarted())
				altertiveAdapter = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis);
			else
				altertiveAdapter = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.ehcache);
		}
		return altertiveAdapter;
	}


}
