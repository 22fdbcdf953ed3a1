/*
 * Fetches the healthy instances of one service from a Nacos server over HTTP and turns them into
 * ServerInfo objects. getInstanceInfo first maps the caller's server name to a Nacos service name
 * through a Redis entry. It then builds the instance-list URL from getNacosServerUrl, adds
 * credentials with addAuthMapInfo, sends a GET, and hands the reply's "hosts" array to
 * toServiceInfo. The HTTP client, the Redis handle and the cache name are static, so every
 * instance of the class shares them.
 */
package com.syrotro.ecp.core.mapp.nacos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.service.Register;
import com.syrotro.ecp.core.mapp.util.HttpClientUtil;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.IGeneralRedisService;
import com.syrotro.ecp.service.tool.RedisUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterNacosService implements Register {

    private static final Logger LOG = LoggerFactory.getLogger(RegisterNacosService.class);

    private static final HttpClientUtil httpClient = HttpClientUtil.getDefaultInstance();

    private static final String SERVICE_NAME = "serviceName";

    private static IGeneralRedisService redisCache = RedisUtil.getGeneralRedisService();
    
    private static String cacheName = StringUtil.genCacheName("orgcodeRegister","info:");
    
    /**
     * serverName is mapped through the Redis entry "<serverName>.toServiceName", a comma-separated
     * list, and only its first name is queried. The result is null when nothing is cached. Only
     * healthy instances are requested.
     */
    public List<ServerInfo> getInstanceInfo(String serverName) {
        Map<String, Object> map = new HashMap<String, Object>();
        String serviceNames = redisCache.get(cacheName, serverName + ".toServiceName");
        if (StringUtil.isEmpty(serviceNames)) {
            return null;
        }
        String url = getNacosServerUrl() + "v1/ns/instance/list";
        // The length check matters because a value made only of commas, such as ",", splits to an
        // empty array, and the method then returns null.
        String[] serviceArray = serviceNames.split(",");
        if (serviceArray != null && serviceArray.length > 0) {
            map.put(SERVICE_NAME, serviceArray[0]);
            map.put("healthyOnly", true);
            //增加鉴权信息
            addAuthMapInfo(map);
            String json = httpClient.doGet(url, map);
            Map<String, Object> result = JSON.parseObject(json);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("hosts");
            return toServiceInfo(list);
        }
        return null;
    }
    
    /**
     * A missing port throws NullPointerException, and a missing ip becomes the string "null".
     * Version and orgcode default to "", so instances without tenant.orgcode count as shared in
     * the orgCode filter.
     */
    public List<ServerInfo> toServiceInfo(List<Map<String, Object>> list) {
        List<ServerInfo> instances = new ArrayList<ServerInfo>();
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> value = list.get(i);
                String ip = String.valueOf(value.get("ip"));
                // Going through toString lets the port arrive either as a JSON number or as a
                // numeric string.
                int port = Integer.parseInt(value.get("port").toString());
                String instanceId = String.valueOf(value.get("instanceId"));
                String version = "";
                String orgCode = "";
                // Metadata is converted to a JSONObject. When it is absent the object is null, so
                // both keys are skipped and version and orgcode stay "".
                JSONObject jsonObject = (JSONObject) JSON.toJSON(value.get("metadata"));
                if (jsonObject != null && jsonObject.containsKey("gray.version")) {
                    version = jsonObject.getString("gray.version");
                }
                if (jsonObject != null && jsonObject.containsKey("tenant.orgcode")) {
                    orgCode = jsonObject.getString("tenant.orgcode");
                }
                ServerInfo info = new ServerInfo();
                info.setIpAddress(ip);
                info.setPort(port);
                info.setInstanceId(instanceId);
                info.setVersion(version);
                info.setOrgcode(orgCode);
                instances.add(info);
            }
        }
        return instances;
    }
    
    /**
     * Throws IllegalStateException when the property is unset.
     */
    private static String getNacosServerUrl() {
        String serverUrl = System.getProperty("mapp.serviceRegisterUrl");
        if( serverUrl == null || serverUrl.trim().length() == 0){
            if(LOG.isInfoEnabled()){
                LOG.error("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
            }
            throw new IllegalStateException("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
        }
        
        // 配置多个地址时随机选择一个
        if(serverUrl != null && serverUrl.indexOf(",") > 0){
            String[] urls = serverUrl.split(",");
            double  random = Math.random();
            int length = urls.length;
            int index = (int)(random * length);
            serverUrl = urls[index];
        }
        return appendNacosPath(serverUrl);
    }
    
    private static String appendNacosPath(String serverUrl){
        if (serverUrl != null && !serverUrl.endsWith("/nacos/")){
            if(serverUrl.endsWith("/")){
                return serverUrl + "nacos/";
            } else {
                return serverUrl + "/nacos/";
            }
        }
        return serverUrl;
    }

   /**
    * 增加鉴权信息（用户名和密码都配置时）
    * @param map
    */
   public static void addAuthMapInfo(Map<String, Object> map) {
    // The properties are read again on every call, with no caching. They are added only as a pair,
    // so a lone username or a lone password sends no credentials.
    String username = ServerProps.getProperty("mapp.serviceRegisterUsername");
    String password = ServerProps.getProperty("mapp.serviceRegisterPassword");
    if (!StringUtils.isBlank(username) && !StringUtils.isBlank(password)) {
     map.put("username", username);
     map.put("password", password);
    }
   }
}
