/*
 * Stores and reads per-address property maps in a cache named from CLASS_ID and ENV_KEY_TYPE_ID,
 * keyed by vip address, with a JSON object string as each value. putEnvKey serializes a map and
 * adds the writer's address and port. getEnvKey parses the JSON back and returns one property, and
 * getAllEnvKey lists every stored address with its spring.application.name. Writes and the listing
 * go straight to the redis adapter and return false or an empty map when that cache is absent,
 * while getEnvKey gets the cache through EcpService.
 */
package com.syrotro.ecp.core.service.env;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.CacheFrameworkEnum;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.manager.CacheServiceManager;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EnvKeyCacheUtil {
    private static final  Logger logger = LoggerFactory.getLogger(EnvKeyCacheUtil.class);
    public static final String CLASS_ID = "MappService";
    public static final String ENV_KEY_TYPE_ID = "EnvKey";
    
    /**
     * 获取缓存的key值
     * @param vipaddress
     * @param key
     */
    public static String getEnvKey(String vipaddress, String key){
        if(StringUtils.isBlank(vipaddress)){
            throw new RuntimeException("vipaddress can not be null");
        }
        if(StringUtils.isBlank(key)){
            throw new RuntimeException("key can not be null");
        }
        
        ICache<String, String> cacheService = EcpService.getCacheService(CLASS_ID, ENV_KEY_TYPE_ID);
        if(cacheService == null){
            throw new RuntimeException("cache service is null: (ICache cache = EcpService.getCacheService(CLASS_ID, ENV_KEY_TYPE_ID))==null");
        }
        // A missing entry for the address and a missing key both give null, and each case is
        // logged at info level.
        String valueJson = cacheService.get(vipaddress);
        if(StringUtils.isBlank(valueJson)){
            logger.info("get vipaddress:"+vipaddress+" key:"+key+" from redis is null. valueJson = "+ valueJson);
            return null;
        }
        // Parsed with fastjson. A stored value that is not a
        // JSON object makes this throw.
        Map<String, String> keyMap = JSON.parseObject(valueJson, HashMap.class);
        if(!keyMap.containsKey(key)){
            logger.info("get vipaddress:"+vipaddress+" key:"+key+" from redis is :"+valueJson +",not containsKey:[" + key + "]");
            return null;
        }else{
            return keyMap.get(key);
        }
    }
    
    /**
     * 向缓存写入value
     * @param vipaddress
     * @param keyMap
     */
    public static boolean putEnvKey(String vipaddress, Map<String, String> keyMap){
        if(StringUtils.isBlank(vipaddress)){
            throw new RuntimeException("vipaddress can not be null");
        }
        if(keyMap == null){
            throw new RuntimeException("keyMap can not be null");
        }
        //写入who put redis
        String putVipaddress = ServerProps.getProperty("server.vipaddress");
        String putPort = ServerProps.getProperty("server.port");
        String putVipaddressKey = "who.put.redis";
        // This changes the caller's map. For example, server.vipaddress "svc-a" and server.port
        // "8080" give who.put.redis = "svc-a:8080".
        keyMap.put(putVipaddressKey, putVipaddress+":"+putPort);
        
        String cacheName = StringUtil.genCacheName(CLASS_ID,ENV_KEY_TYPE_ID);
        ICache<String, String> cacheService = null;
        
        // Returns false without writing when there is no redis adapter or it has no cache of that
        // name; the cache is not created here.
        if(null != CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis) && CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).cacheExists(cacheName)){
            cacheService = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(cacheName);
        }else{
            return false;
        }
        if(cacheService == null){
            throw new RuntimeException("cache service is null: (ICache cache = EcpService.getCacheService(CLASS_ID, ENV_KEY_TYPE_ID))==null");
        }
        String valueJson = JSON.toJSONString(keyMap);
        // The whole map, writer entry included, is stored as one JSON string under the address.
        cacheService.put(vipaddress, valueJson);
        return true;
    }
    
    /**
     * 遍历缓存
     */
    public static Map<String, String> getAllEnvKey(){
        Map<String,String> resultMap = new HashMap();
        
        //获取缓存
        String cacheName = StringUtil.genCacheName(CLASS_ID,ENV_KEY_TYPE_ID);
        ICache<String, String> cacheService = null;
        // Same lookup as in putEnvKey: a missing redis adapter or cache yields the empty map.
        if(null != CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis) && CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).cacheExists(cacheName)){
            cacheService = CacheServiceManager.INSTANCE.getCacheAdapter(CacheFrameworkEnum.redis).getCache(cacheName);
        }else{
            return resultMap;
        }
        
        if(cacheService == null){
            throw new RuntimeException("cache service is null: (ICache cache = EcpService.getCacheService(CLASS_ID, ENV_KEY_TYPE_ID))==null");
        }
        Collection<String> keys = cacheService.keySet();
        for(String key:keys){
            // Each key has its own try block, so an unreadable entry is logged and skipped while
            // the rest are still listed.
            try {
                String value = cacheService.get(key);
                // Dots become slashes and a leading slash is added, e.g. "app.demo" becomes
                // "/app/demo". Keys that map to the same path overwrite each other.
                String newKey  = key.replaceAll("\\.", "/");
                if(!newKey.startsWith("/")){
                    newKey = "/" + newKey;
                }
                // The value stays "" when the stored JSON is blank or fails to parse, and becomes
                // null when the parsed map has no spring.application.name.
                String newValue  = "";
                if(!StringUtils.isBlank(value)){
                    try {
                        Map<String,String> map = JSON.parseObject(value,Map.class);
                        newValue = map.get("spring.application.name");
                    } catch (Exception e) {
                        logger.error(e.getMessage(),e);
                    }
                }
                resultMap.put(newKey,newValue);
            } catch (Exception e) {
                logger.error(e.getMessage(),e);
            }
        }
        return resultMap;
    }
    
    
}
