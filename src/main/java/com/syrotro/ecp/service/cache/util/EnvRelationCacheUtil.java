/*
 * Maps a service's vipaddress to the name it is registered under, which depends on whether
 * registration uses vipaddress. getRegName4Config answers from this process's own
 * spring.application.name property. getRegName4Cache looks the vipaddress up in a redis cache
 * whose name is built from CLASS_ID and ENV_KEY_TYPE_ID, and keeps successful answers in the local
 * CACHE so later calls skip redis.
 */
package com.syrotro.ecp.service.cache.util;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * 缓存中 vipName 和 spring.application.name 之间的变动关系，与服务注册类型有关
 */
public class EnvRelationCacheUtil {

	private static final Logger logger = LoggerFactory.getLogger(EnvRelationCacheUtil.class);
	public static final String CLASS_ID = "MappService";
	public static final String ENV_KEY_TYPE_ID = "EnvKey";
	/**
	 * Local vipaddress to application name map; only non-blank names found in redis are put here.
	 */
	private static final ICache<String, String> CACHE = EcpService.getCacheService("VipaddressApplicationNameMappingCache");


	/**
	 * 通过vipaddress注册时返回vipaddress，否则优先返回spring.application.name。
	 * @param vipaddress
	 * @return
	 */
	public static String getRegName4Config(String vipaddress) {
		String springApplicationName = ServerProps.getProperty("spring.application.name");
		if (MappConst.isVipaddressReg()) {
			return vipaddress;
		} else {
			if (!StringUtil.isNullOrTrimEmptyString(springApplicationName)) {
				return springApplicationName;
			} else {
				return vipaddress;
			}
		}
	}

	public static String getRegName4Cache(String vipaddress) {
		// Blank input is rejected before any lookup, even in vipaddress mode.
		if (StringUtil.isNullOrTrimEmptyString(vipaddress)) {
			throw new RuntimeException("vipaddress can not be null");
		}
        if (MappConst.isVipaddressReg()) {
            return vipaddress;
        } else {
            if (CACHE.containsKey(vipaddress)) {
                String name = CACHE.get(vipaddress);
                if (logger.isInfoEnabled()) {
                	logger.info("get vipaddress: [" + vipaddress + "] from local cache. value is [" + name + "]");
				}
                return name;
            } else {
                // Name of the redis cache that holds one JSON value per vipaddress.
                String cacheName = StringUtil.genCacheName(EnvRelationCacheUtil.CLASS_ID,
            			EnvRelationCacheUtil.ENV_KEY_TYPE_ID);
                
				// The redis adapter must exist and already hold that cache; otherwise an empty
				// string is returned, not the input, and nothing is cached locally.
				if (null != CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis) && CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).cacheExists(cacheName)) {
					ICache<String, String> cacheService = CacheServiceManager
							.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(cacheName);
					String valueJson = cacheService.get(vipaddress);
					if (StringUtil.isNullOrTrimEmptyString(valueJson)) {
						if (logger.isInfoEnabled()) {
		                	logger.info("get vipaddress: [" + vipaddress + "] from redis is null, return input vipaddress.");
						}
						return vipaddress;
					}
					// The stored value is a JSON object whose "spring.application.name" entry is
					// the mapped name.
					Map<String, String> keyMap = JSON.parseObject(valueJson, HashMap.class);
					String applicationName = "";
					// The mapped name is used only when this process has spring.application.name
					// set itself; otherwise applicationName stays "" and the next check returns
					// the input vipaddress.
					if (!StringUtil.isNullOrTrimEmptyString(ServerProps.getProperty("spring.application.name"))) {
						applicationName = keyMap.get("spring.application.name");
					}
					if (StringUtil.isNullOrTrimEmptyString(applicationName)) {
						if (logger.isInfoEnabled()) {
		                	logger.info("get vipaddress: [" + vipaddress + "] from redis is null, return input vipaddress.");
						}
						return vipaddress;
					}
					// Only successful lookups are cached; the fall-backs to vipaddress go to redis
					// again on every call.
					CACHE.put(vipaddress, applicationName);
					return applicationName;
				} else {
					if (logger.isWarnEnabled()) {
						logger.warn("redis服务异常，返回空值.");
					}
					return "";
				}
            }
        }
	}
	
}
