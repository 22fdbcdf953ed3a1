/*
 * Forwards Redis operation records to MCLogUtil, one static method per kind of record, each
 * guarded by the cache.redis.log server property.
 */
package com.syrotro.ecp.service.cache.impl.redis;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

public class RedisLogger {
    /**
     * Read on every call, so the property can change at runtime; it defaults to true, and only the
     * exact lowercase string true enables logging.
     */
    private static boolean isEnabled() {
        return "true".equals(ServerProps.getProperty("cache.redis.log","true"));
    }

    public static void logExist(String cacheName,String key) {
        if (isEnabled()) {
            MCLogUtil.logRedisExist(cacheName,key);
        }
    }

    public static void logGet(String cacheName,String key ,long timecost) {
        if (isEnabled()) {
            MCLogUtil.logRedisGet(cacheName,key,timecost);
        }
    }

    public static void logSet(String cacheName,String key,long timecost) {
        if (isEnabled()) {
            MCLogUtil.logRedisSet(cacheName,key,timecost);
        }
    }

    public static void logDel(String cacheName,String key,long timecost) {
        if (isEnabled()) {
            MCLogUtil.logRedisDel(cacheName,key,timecost);
        }
    }

    public static void logClear(String cacheName,String key) {
        if (isEnabled()) {
            MCLogUtil.logRedisClear(cacheName,key);
        }
    }

    public static void logCmd(String cmd,String cacheName,String key) {
        if (isEnabled()) {
            MCLogUtil.logRedisCmd(cmd,cacheName,key);
        }
    }
}
