/*
 * Publishes a fixed set of server properties to a shared cache the first time the Spring context
 * is refreshed. The static block assembles the key names and adds any listed in server.cache.keys.
 * onApplicationEvent reads their current values from ServerProps and stores the non-blank ones
 * through EnvKeyCacheUtil.putEnvKey, once under each vip address.
 */
package com.syrotro.ecp.core.service.env;

import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.Ordered;

public class EnvKeyCacheListener implements ApplicationListener<ContextRefreshedEvent>, Ordered {
    private static final  Logger logger = LoggerFactory.getLogger(EnvKeyCacheListener.class);
    /**
     * Guards against repeating the work on later refresh events. It is set only after the body
     * completes, so a refresh that throws before then leaves it false, and the next refresh tries
     * again.
     */
    private static volatile boolean started = false;
    static final List<String> cacheKeys = new CopyOnWriteArrayList<String>();
    static{
        cacheKeys.add("dynamic.amd.self.flag");
        cacheKeys.add("dynamic.amd.server.contextpath");
        cacheKeys.add("server.vipaddress");
        cacheKeys.add("server.port");
        cacheKeys.add("server.contextpath");
        cacheKeys.add("spring.application.name");
        cacheKeys.add("server.name");
        cacheKeys.add("mapp.serviceRegisterName");
        try {
            String extraKey = ServerProps.getProperty("server.cache.keys");
            if(!StringUtils.isBlank(extraKey)){
                String[] extraKeys = extraKey.split(",");
                // Entries are split on commas without trimming, so "a, b" adds "a" and " b".
                cacheKeys.addAll(Arrays.asList(extraKeys));
            }
        } catch (Exception e) {
            logger.error("获取额外缓存key异常:" + e.getMessage() + ",不影响启动.", e);
        }
        
    }
    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        try {
            if(!started) {
                String vipAddress = ServerProps.getProperty("server.vipaddress");
                // Without a vip address there is no cache key to write under, so nothing is
                // stored, but started is still set.
                if(vipAddress!=null && vipAddress.trim().length() > 0) {
                    Map<String, String> mapKeys = new HashMap<>();
                    for(String key : cacheKeys) {
                        String value = ServerProps.getProperty(key);
                        if(StringUtils.isBlank(value)) {
                            logger.info("获取key:" + key + ",存储到缓存的时候，value为空!");
                            continue;
                        }
                        mapKeys.put(key, value);
                    }
                    // The same map is written for every address, and putEnvKey also adds its
                    // writer entry to that map.
                    String[] vips = vipAddress.split(",");
                    for(String vip:vips){
                        EnvKeyCacheUtil.putEnvKey(vip, mapKeys);
                    }
                }else{
                    logger.info("server.vipaddress is null,can not execute EnvKeyCacheListener.onApplicationEvent");
                }
                
                started = true;
            }
        } catch (Exception e) {
            logger.error("初始化缓存key写入到缓存失败：" + e.getMessage() + ",不影响启动！", e);
        }
    }

}
