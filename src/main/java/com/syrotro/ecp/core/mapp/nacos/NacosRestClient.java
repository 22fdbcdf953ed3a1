/*
 * Registers this process's host and port with a Nacos naming server through its HTTP API, sends
 * heartbeats, deregisters on shutdown, and resolves service names to ServerInfo instances for
 * callers. register posts one instance per configured vip address, then starts a one-thread
 * scheduler that repeatedly lists up to 1000 services and refreshes vipaddress2ServersCache with
 * their healthy instances. The lookup methods read that cache first and query v1/ns/instance/list
 * directly only on a miss, without storing what they fetch. destory deletes the instances, deletes
 * any service left with no hosts, reclaims the org code and stops the scheduler. All state is
 * static, so regFlag, cacheScheduler and the cache are shared by every caller of the class.
 */
package com.syrotro.ecp.core.mapp.nacos;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.util.HttpClientUtil;
import com.syrotro.ecp.core.mapp.util.OrgCodeUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.IPUtil;
import com.syrotro.ecp.service.cache.util.EnvRelationCacheUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NacosRestClient {
	private static final Logger logger = LoggerFactory.getLogger(NacosRestClient.class);
	
	/**
	 * One shared HTTP client carries every request this class makes: POST, PUT, DELETE and GET.
	 */
	private static final HttpClientUtil httpClient = HttpClientUtil.getDefaultInstance();
	
	/**
	 * 服务实例名列表缓存
	 */
	private static final Map<String, List<ServerInfo>> vipaddress2ServersCache = new ConcurrentHashMap<String, List<ServerInfo>>();
	
	/**
	 * 注册标识,是否执行了注册接口
	 */
	private static boolean regFlag = false;
	
	/**
	 * Non-null while a refresh task is scheduled; startCache replaces it and destory shuts it down
	 * and sets it back to null, which is what register's catch block checks.
	 */
	private static ScheduledExecutorService cacheScheduler;
	
	/**
	 * Used both as the request parameter name and as the key read back from the map built by
	 * getParameters.
	 */
	private static final String SERVICE_NAME = "serviceName";
	
	/**
	 * For each vip address the instance is skipped when checkInstance already finds this host and
	 * port among healthy instances; otherwise parameters are built, org-code metadata is added and
	 * the instance is posted to v1/ns/instance.
	 */
	public static void register(){
		try {
			// getNacosServerUrl picks a node at random on each call, so the POST here and later
			// calls may reach different nodes of a comma-separated list.
			String url = getNacosServerUrl() + "v1/ns/instance";
			// Credentials go into the query string for this POST, while most other calls put them
			// into the parameter map through addAuthMapInfo.
			url = addAuthUrlInfo(url);
			String vipAddress = ServerProps.getProperty("server.vipaddress");
			// The configured address is mapped through EnvRelationCacheUtil.getRegName4Config
			// before splitting; lookups use getRegName4Cache instead.
			vipAddress = EnvRelationCacheUtil.getRegName4Config(vipAddress);
			String serverName = ServerProps.getProperty("server.name");
			// Each comma-separated vip address becomes one service name. Slashes turn into dashes
			// in gateway mode and into dots otherwise, and one leading separator is dropped, so
			// "/a/b" gives "a-b" or "a.b". getParameters, destoryServer, getVipAddress and
			// getAllVipAddress repeat this mapping, and all of them must agree or deregistration
			// and lookup miss the registered name.
			String[] vips = vipAddress.split(",");
			StringBuffer serviceNames = new StringBuffer();
			for (String v : vips) {
				String serviceName = "";
				if(MappConst.isGW()){
					v = v.replaceAll("\\/", "-");
					if(v.startsWith("-")){
						serviceName = v.substring(1);
					}else{
						serviceName = v;
					}
				}else{
					v = v.replaceAll("\\/", ".");
					if(v.startsWith(".")){
						serviceName = v.substring(1);
					}else{
						serviceName = v;
					}
				}
				//检查实例是否存在可用实例
				if(checkInstance(serviceName)){
					//服务存在
					if(logger.isErrorEnabled()){
						logger.error("serviceName:{} \u5df2\u5b58\u5728", serviceName);
					}
				}else{
					//配置实例注册
					serviceNames.append("," + serviceName);
					// v already has its slashes replaced; getParameters applies the same mapping
					// again, which only strips the leading separator and so yields the same
					// service name.
					Map<String, Object> instanceInfo = getParameters(v);
					
					registOrgCode(serverName, instanceInfo);
					
					String ret = httpClient.doPost(url,instanceInfo);
					// Set after each successful post, so a failure on a later address still leaves
					// the flag true for the catch block and for destory.
					regFlag = true;
					if(logger.isInfoEnabled()){
						logger.info("vipaddress:{},register:{},ret:{}", v,getNacosServerUrl(), ret);
					}
				}
			}
			if(MappConst.orgCodeEnabled()){
				OrgCodeUtil.cacheServerName(serviceNames, serverName);
			}
			// This is reached only if no exception was thrown above. If it is never reached,
			// destory acts only when some address was already posted.
			regFlag = true;
			//添加定时任务
			startCache();
		} catch (Exception e) {
			e.printStackTrace();
			if(logger.isErrorEnabled()){
				logger.error("register error:{}", e.getMessage());
			}
			// addresses already posted stay registered, so the cache runs as after a full register
			if(regFlag && cacheScheduler == null){
				startCache();
			}
		}
	}
	
	/**
	 * 注册 orgCode信息
	 * @param serverName 
	 * @param instanceInfo 注册信息
	 */
	private static void registOrgCode(String serverName, Map<String, Object> instanceInfo) {
		// Acts only when org codes are enabled and a server name is configured; it parses the
		// metadata JSON string built by getParameters, adds tenant.orgcode from
		// OrgCodeUtil.getStarting for this host:port when one is returned, and writes the metadata
		// back as a string.
		if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)){
			Object metadata = instanceInfo.get("metadata");
			if(metadata != null) {
				JSONObject jsonObject = JSON.parseObject(metadata.toString());
				String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
				String orgCode = OrgCodeUtil.getStarting(serverName, host);
				if(StringUtil.isNotEmpty(orgCode)) {
					jsonObject.put("tenant.orgcode", orgCode);
				}
				// The object is serialized back to a string because the form parameter carries
				// metadata as JSON text, not as a nested object.
				JSONObject result = (JSONObject)JSON.toJSON(jsonObject);
				instanceInfo.put("metadata", result.toString());
			}
		}
	}

	/*
	 * 获取nacos路径
	 */
	private static String getNacosServerUrl() {
		String serverUrl = System.getProperty("mapp.serviceRegisterUrl");
		if((serverUrl == null || serverUrl.trim().length()==0) && logger.isInfoEnabled()){
			logger.error("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
		}
		if(serverUrl!=null && serverUrl.indexOf(",")>0){
			//随机获得节点
			String[] urls = serverUrl.split(",");
			double random = Math.random();
			int length = urls.length;
			int index = (int) (random * length);
			serverUrl = urls[index];
		}
		return appendNacosPath(serverUrl);
	}

	/**
	 * 补充nacos 路径
	 * @param serverUrl serverUrl
	 * @return nacos 路径
	 */
	private static String appendNacosPath(String serverUrl) {
		if(serverUrl != null && !serverUrl.endsWith("/nacos/")){
			if(serverUrl.endsWith("/")) {
				return serverUrl + "nacos/";
			} else {
				return serverUrl + "/nacos/";
			}
		}
		return serverUrl;
	}
	
	/**
	 * Builds the form map shared by register, heartbeat and delete: host IP, server port,
	 * ephemeral flag, mapped service name and metadata as a JSON string.
	 */
	private static Map<String, Object> getParameters(String vipAddress){
		MappConst.getServerContextPath();
		int port = MappConst.getServerPort();
		String ip = IPUtil.getHostIP();
		String serviceName = "";
		if(MappConst.isGW()){
			vipAddress = vipAddress.replaceAll("\\/", "-");
			if(vipAddress.startsWith("-")){
				serviceName = vipAddress.substring(1);
			}else{
				serviceName = vipAddress;
			}
		}else{
			vipAddress = vipAddress.replaceAll("\\/", ".");
			if(vipAddress.startsWith(".")){
				serviceName = vipAddress.substring(1);
			}else{
				serviceName = vipAddress;
			}
		}
		ServerProps.getProperty("gray.version");
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("ip", ip);
		map.put("port", port);
		// Development mode forces an ephemeral instance even when nacos.discovery.ephemeral is
		// false.
		map.put("ephemeral", isEphemeral() || MappConst.isDevelopMode());
		map.put(SERVICE_NAME, serviceName);
		JSONObject jsonObject = (JSONObject) JSON.toJSON(getMetadata());
		map.put("metadata", jsonObject.toJSONString());
		return map;
	}

	/**
	 * 获取服务实例元数据
	 * 
	 * @return
	 */
	public static Map<String, String> getMetadata() {
		// Metadata sent at registration and in each heartbeat; the lookup methods read
		// contextPath, gray.version, tenant.orgcode and necp.debug.mode back from it.
		String contextPath = MappConst.getServerContextPath();
		String grayVersion = ServerProps.getProperty("gray.version");
		Map<String, String> metadata = new HashMap<String, String>();
		// The leading character is dropped, so "/app" is stored as "app"; a context path of "/" or
		// an empty one adds no key, and lookups then fall back to "/".
		if (contextPath != null && contextPath.length() > 1) {
			metadata.put("contextPath", contextPath.substring(1));
		}
		if (StringUtils.isNotBlank(grayVersion)) {
			metadata.put("gray.version", grayVersion);
		}
        // nacos.check.time is in seconds, 90 by default; 90 gives an interval of 90000 ms, a
        // heartbeat timeout of 100000 ms and a delete timeout of 110000 ms. A non-numeric value
        // throws NumberFormatException here, while startCache catches it.
        int nacosHeartBeatInterval = Integer.parseInt(System.getProperty("nacos.check.time", String.valueOf(90))) * 1000;
        metadata.put("preserved.heart.beat.interval", String.valueOf(nacosHeartBeatInterval));
        metadata.put("preserved.heart.beat.timeout", String.valueOf(nacosHeartBeatInterval + 10 * 1000));
        metadata.put("preserved.ip.delete.timeout", String.valueOf(nacosHeartBeatInterval + 10 * 1000 + 10 * 1000));
		
        if ("true".equalsIgnoreCase(ServerProps.getProperty("necp.debug.mode"))) {
			metadata.put("necp.debug.mode", "true");
		}
		return metadata;
	}
	
	/**
	 * Sends one PUT to v1/ns/instance/beat per vip address, carrying the instance fields plus a
	 * beat JSON with ip, port, service name, metadata, weight 1.0, enabled and healthy. It does
	 * nothing when the register URL or the vip address is empty; nothing in this class calls it.
	 */
	public static void heartbeatVipAddress(){
		String vipAddress = ServerProps.getProperty("server.vipaddress");
		vipAddress = EnvRelationCacheUtil.getRegName4Config(vipAddress);
		String serverRegisterUrl = System.getProperty("mapp.serviceRegisterUrl");
		if(StringUtils.isNotEmpty(serverRegisterUrl) && StringUtils.isNotEmpty(vipAddress)){
			String[] vipAddressStrs = vipAddress.split(",");
			for(String v : vipAddressStrs){
				String url = getNacosServerUrl() + "v1/ns/instance/beat";
				url = addAuthUrlInfo(url);
				Map<String, Object> instanceInfo = getParameters(v);
				Map<String, Object> beat = new HashMap<String, Object>();
				beat.put("ip",instanceInfo.get("ip").toString());
				beat.put("port",instanceInfo.get("port").toString());
				beat.put(SERVICE_NAME, instanceInfo.get(SERVICE_NAME).toString());
				beat.put("metadata", getMetadata());
				beat.put("weight", 1.0D);
				beat.put("enable", true);
				beat.put("healthy", true);
				JSONObject jsonObject = (JSONObject) JSON.toJSON(beat);
				// The beat goes as a JSON string parameter next to the instance fields, not as the
				// request body.
				instanceInfo.put("beat", jsonObject.toJSONString());
				httpClient.doPut(url, instanceInfo);
			}
		}
	}
	
	/**
	 * Does nothing unless register posted at least one instance. For each address it deletes this
	 * instance, then lists the service without healthyOnly, so unhealthy hosts also count, and
	 * deletes the whole service only when no host at all remains.
	 */
	public static void destory(){
		if(regFlag){
			String vipAddress = ServerProps.getProperty("server.vipaddress");
			vipAddress = EnvRelationCacheUtil.getRegName4Config(vipAddress);
			String serverName = ServerProps.getProperty("server.name");
			String[] vipAddressStrs = vipAddress.split(",");
			for(String v : vipAddressStrs){
				Map<String, Object> instanceInfo = getParameters(v);
				String url = getNacosServerUrl() + "v1/ns/instance";
				// Credentials for the DELETE go in the parameter map, while the list request below
				// carries them in its URL.
				addAuthMapInfo(instanceInfo);
				String ret = httpClient.doDelete(url, instanceInfo);
				if(logger.isInfoEnabled()){
					logger.info("destory:{},{}", url, ret);
				}
				String listUrl = getNacosServerUrl() + "v1/ns/instance/list";
				//判断实例是否存在，如果全部注销成功，需要发送删除操作
				listUrl = addAuthUrlInfo(listUrl);
				Map<String, Object> map = new HashMap<String, Object>();
				String serviceName = instanceInfo.get(SERVICE_NAME).toString();
				map.put(SERVICE_NAME, serviceName);
				String json = httpClient.doGet(listUrl, map);
 		    	Map<String,Object> result = JSON.parseObject(json);
 		    	List<Map<String,Object>> list = (List<Map<String,Object>>) result.get("hosts");
				if(list == null || list.isEmpty()){
					//为空，删除服务
					destoryServer(v);
				}
			}
			// 回收当前实例分配的机构码
			if(MappConst.orgCodeEnabled() && StringUtil.isNotEmpty(serverName)) {
				// Releases the org code that registOrgCode obtained for this same host:port key.
				String host = IPUtil.getHostIP() + ":" + MappConst.getServerPort();
				OrgCodeUtil.reclaimer(serverName, host);
			}
			// Stopping the scheduler here ends the periodic refresh; regFlag itself is left true.
			if(cacheScheduler != null){
				cacheScheduler.shutdownNow();
				cacheScheduler = null;
			}
		}
	}
	
	/**
	 * 删除实例对应的服务
	 * @param vipaddress
	 */
	private static void destoryServer(String vipaddress){
		// Deletes the service entry itself through v1/ns/service; destory calls it only after the
		// instance list for that service came back empty.
		String serviceName = "";
		if(MappConst.isGW()){
			vipaddress = vipaddress.replaceAll("\\/", "-");
			if(vipaddress.startsWith("-")){
				serviceName = vipaddress.substring(1);
			}else{
				serviceName = vipaddress;
			}
		}else{
			vipaddress = vipaddress.replaceAll("\\/", ".");
			if(vipaddress.startsWith(".")){
				serviceName = vipaddress.substring(1);
			}else{
				serviceName = vipaddress;
			}
		}
		Map<String, Object> map = new HashMap<String,Object>();
		map.put(SERVICE_NAME, serviceName);
		String url = getNacosServerUrl() + "v1/ns/service";
		addAuthMapInfo(map);
		String ret = httpClient.doDelete(url, map);
		if(logger.isInfoEnabled()){
			logger.info("destoryserver:{},{}", url, ret);
		}
	}
	
	
	/**
	 * Returns a value from 0 to n-1; n must be positive, which the caller guarantees by checking
	 * that the cached list has more than one entry.
	 */
	private static int getRandom(int n){
		Random ran = new Random();
		return ran.nextInt(n);
	}
	
	/**
	 * Returns one instance: a random entry from the cache when it holds any, otherwise the first
	 * healthy host from a direct query, or null when Nacos lists none.
	 */
	public static ServerInfo getVipAddress(String vipAddress){
		// The cache-side name mapping is used here, so the resulting service name must match what
		// getAllService stored as its key.
		vipAddress = EnvRelationCacheUtil.getRegName4Cache(vipAddress);
		String serviceName = "";
		if(MappConst.isGW()){
			serviceName = vipAddress.replaceAll("\\/", "-");
			if(serviceName.startsWith("-")){
				serviceName = serviceName.substring(1);
			}
		}else{
			serviceName = vipAddress.replaceAll("\\/", ".");
			if(serviceName.startsWith(".")){
				serviceName = serviceName.substring(1);
			}
		}
		List<ServerInfo> serverCache = vipaddress2ServersCache.get(serviceName);
		if(serverCache != null && !serverCache.isEmpty()){
			if(serverCache.size() == 1){
				return serverCache.get(0);
			}else{
				int index = getRandom(serverCache.size());
				return serverCache.get(index);
			}
		}
		String url = getNacosServerUrl() + "v1/ns/instance/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVICE_NAME, serviceName);
		map.put("healthyOnly", true);
		addAuthMapInfo(map);
		String json = httpClient.doGet(url, map);
 		Map<String,Object> result = JSON.parseObject(json);
 		List<Map<String,Object>> list = (List<Map<String,Object>>) result.get("hosts");
			if(list == null || list.isEmpty()){
				return null;
			}
			// On a cache miss the first listed host is always chosen; random spreading happens
			// only for cached lists.
			Map<String,Object> value = list.get(0);
			String ip = String.valueOf(value.get("ip"));
			int port = Integer.parseInt(value.get("port").toString());
			String instanceId = String.valueOf(value.get("instanceId"));
			String version = "";
			String orgCode = "";
			JSONObject jsonObject = (JSONObject)JSON.toJSON(value.get("metadata"));
			if(jsonObject!=null&&jsonObject.containsKey("gray.version")){
				version = jsonObject.getString("gray.version");
			}
			if(jsonObject!=null&&jsonObject.containsKey("tenant.orgcode")){
				orgCode = jsonObject.getString("tenant.orgcode");
			}
			ServerInfo info = new ServerInfo();
			if(jsonObject.containsKey("contextPath")){
				String contextPath = jsonObject.getString("contextPath");
				// A stored "app" becomes "/app" and "/app" stays as is, which undoes the slash
				// stripping done in getMetadata.
				if(contextPath!=null && contextPath.startsWith("/")){
					info.setContextPath(contextPath);
				}else{
					info.setContextPath("/"+contextPath);
				}
			}else{
				info.setContextPath("/");
			}
			if(jsonObject!=null && jsonObject.containsKey("necp.debug.mode")){
				info.setDebugMode(true);
			}
			info.setIpAddress(ip);
			info.setPort(port);
			// The address set here is the mapped caller address, whereas cache entries built by
			// getAllInstance carry one rebuilt from the service name.
			info.setVipAddress(vipAddress);
			info.setInstanceId(instanceId);
			info.setVersion(version);
			info.setOrgcode(orgCode);
			return info;
	}
	
	
	/**
	 * On a hit the cached list object itself is returned; on a miss every healthy host is
	 * converted, and an empty list, never null, comes back when there are none.
	 */
	public static List<ServerInfo> getAllVipAddress(String vipAddress) {
		vipAddress = EnvRelationCacheUtil.getRegName4Cache(vipAddress);
		String serviceName = "";
		if(MappConst.isGW()){
			serviceName = vipAddress.replaceAll("\\/", "-");
			if(serviceName.startsWith("-")){
				serviceName = serviceName.substring(1);
			}
		}else{
			serviceName = vipAddress.replaceAll("\\/", ".");
			if(serviceName.startsWith(".")){
				serviceName = serviceName.substring(1);
			}
		}
		List<ServerInfo> serverCache = vipaddress2ServersCache.get(serviceName);
		if(serverCache != null && !serverCache.isEmpty()){
			if(logger.isDebugEnabled()){
				logger.debug("get server used cache");
			}
			return serverCache;
		}
		String url = getNacosServerUrl() + "v1/ns/instance/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVICE_NAME, serviceName);
		map.put("healthyOnly", true);
		addAuthMapInfo(map);
		String json = httpClient.doGet(url, map);
		Map<String,Object> result = JSON.parseObject(json);
		List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("hosts");
		List<ServerInfo> instances = new ArrayList<ServerInfo>();
		if(list != null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i ++){
				Map<String,Object> value = list.get(i);
				String ip = String.valueOf(value.get("ip"));
				int port = Integer.parseInt(value.get("port").toString());
				String instanceId = String.valueOf(value.get("instanceId"));
				String version = "";
				String orgCode = "";
				JSONObject jsonObject = (JSONObject)JSON.toJSON(value.get("metadata"));
				if(jsonObject!=null&&jsonObject.containsKey("gray.version")){
					version = jsonObject.getString("gray.version");
				}
				if(jsonObject!=null&&jsonObject.containsKey("tenant.orgcode")){
					orgCode = jsonObject.getString("tenant.orgcode");
				}
				ServerInfo info = new ServerInfo();
				if(jsonObject.containsKey("contextPath")){
					String contextPath = jsonObject.getString("contextPath");
					if(contextPath!=null && contextPath.startsWith("/")){
						info.setContextPath(contextPath);
					}else{
						info.setContextPath("/"+contextPath);
					}
				}else{
					info.setContextPath("/");
				}
				if(jsonObject!=null && jsonObject.containsKey("necp.debug.mode")){
					info.setDebugMode(true);
				}
				info.setIpAddress(ip);
				info.setPort(port);
				info.setVipAddress(vipAddress);
				info.setInstanceId(instanceId);
				info.setVersion(version);
				info.setOrgcode(orgCode);
				instances.add(info);
			}
		}
		return instances;
	}
	
	/**
	 * 根据灰度版本获取实例
	 * @param vipAddress
	 * @param grayVersion
	 * @return
	 */
	public static List<ServerInfo> getAllVipAddress(String vipAddress, String grayVersion){
		// Filters by gray version: a blank grayVersion keeps only instances without a version, and
		// any other value keeps instances whose version matches case-insensitively, so "V2"
		// matches "v2".
		vipAddress = EnvRelationCacheUtil.getRegName4Cache(vipAddress);
		String serviceName = "";
		if(MappConst.isGW()){
			serviceName = vipAddress.replaceAll("\\/", "-");
			if(serviceName.startsWith("-")){
				serviceName = serviceName.substring(1);
			}
		}else{
			serviceName = vipAddress.replaceAll("\\/", ".");
			if(serviceName.startsWith(".")){
				serviceName = serviceName.substring(1);
			}
		}
		List<ServerInfo> serverCache = vipaddress2ServersCache.get(serviceName);
		if(serverCache != null && !serverCache.isEmpty()){
			if(logger.isDebugEnabled()){
				logger.debug("get server used cache");
			}
			// Matches are copied into a new list, so filtering never changes the cached list.
			List<ServerInfo> ret = new ArrayList<ServerInfo>();
			for(ServerInfo serv : serverCache){
				if(org.apache.commons.lang3.StringUtils.isBlank(grayVersion)){
					if(org.apache.commons.lang3.StringUtils.isBlank(serv.getVersion())){
						ret.add(serv);
					}
				}else{
					// Versions in the cache default to "" when the metadata lacks gray.version,
					// since getAllInstance starts from an empty string.
					if(serv.getVersion().equalsIgnoreCase(grayVersion)){
						ret.add(serv);
					}
				}
			}
			return ret;
		}
		String url = getNacosServerUrl() + "v1/ns/instance/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVICE_NAME, serviceName);
		map.put("healthyOnly", true);
		addAuthMapInfo(map);
		String json = httpClient.doGet(url, map);
		Map<String,Object> result = JSON.parseObject(json);
		List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("hosts");
		List<ServerInfo> instances = new ArrayList<ServerInfo>();
		if(list != null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i ++){
				Map<String,Object> value = list.get(i);
				String ip = String.valueOf(value.get("ip"));
				int port = Integer.parseInt(value.get("port").toString());
				String instanceId = String.valueOf(value.get("instanceId"));
				String version = "";
				String orgCode = "";
				JSONObject jsonObject = (JSONObject)JSON.toJSON(value.get("metadata"));
				if(jsonObject!=null&&jsonObject.containsKey("gray.version")){
					version = jsonObject.getString("gray.version");
				}
				if(jsonObject!=null&&jsonObject.containsKey("tenant.orgcode")){
					orgCode = jsonObject.getString("tenant.orgcode");
				}
				// The same filter rule as the cached branch is applied while converting, so
				// unmatched hosts are never turned into ServerInfo objects.
				if(org.apache.commons.lang3.StringUtils.isBlank(grayVersion)){
					if(org.apache.commons.lang3.StringUtils.isBlank(version)){
						ServerInfo info = new ServerInfo();
						if(jsonObject.containsKey("contextPath")){
							String contextPath = jsonObject.getString("contextPath");
							if(contextPath!=null && contextPath.startsWith("/")){
								info.setContextPath(contextPath);
							}else{
								info.setContextPath("/"+contextPath);
							}
						}else{
							info.setContextPath("/");
						}
						if(jsonObject!=null && jsonObject.containsKey("necp.debug.mode")){
							info.setDebugMode(true);
						}
						info.setIpAddress(ip);
						info.setPort(port);
						info.setVipAddress(vipAddress);
						info.setInstanceId(instanceId);
						info.setVersion(version);
						info.setOrgcode(orgCode);
						instances.add(info);
					}
				}else if(version.equalsIgnoreCase(grayVersion)){
					ServerInfo info = new ServerInfo();
					if(jsonObject.containsKey("contextPath")){
						String contextPath = jsonObject.getString("contextPath");
						if(contextPath!=null && contextPath.startsWith("/")){
							info.setContextPath(contextPath);
						}else{
							info.setContextPath("/"+contextPath);
						}
					}else{
						info.setContextPath("/");
					}
					if(jsonObject!=null && jsonObject.containsKey("necp.debug.mode")){
						info.setDebugMode(true);
					}
					info.setIpAddress(ip);
					info.setPort(port);
					info.setVipAddress(vipAddress);
					info.setInstanceId(instanceId);
					info.setVersion(version);
					info.setOrgcode(orgCode);
					instances.add(info);
				}				
			}
		}
		return instances;
	}
	
	
	/**
	 * The refresh period is nacos.check.time in seconds; it is 1 second when the property is unset
	 * or not a number, and the first run starts immediately with zero delay.
	 */
	private static void startCache(){
		String cacheTime = System.getProperty("nacos.check.time");
		int time = 1;
		if(StringUtils.isNotBlank(cacheTime)){
			try {
				time = Integer.parseInt(cacheTime);
			} catch (Exception e) {
				if(logger.isErrorEnabled()){
					logger.error("{} \u914d\u7f6e\u9519\u8bef", "nacos.check.time");
				}
			}
		}
		// Shutting down any earlier scheduler keeps at most one refresh task running when register
		// runs more than once.
		if(cacheScheduler != null){
			cacheScheduler.shutdownNow();
		}
		ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
		cacheScheduler = scheduledExecutorService;
		scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				// The catch matters because scheduleAtFixedRate suppresses all later runs once a
				// run throws, so one failed Nacos call would otherwise stop the refresh for good.
				try {
					getAllService();
				} catch (Exception ex) {
					if(logger.isErrorEnabled()){
						logger.error("nacos \u66f4\u65b0\u7f13\u5b58\u8c03\u5ea6\u4efb\u52a1\u5f02\u5e38", ex);
					}
				}
				
			}
		}, 0, time,TimeUnit.SECONDS);
	}
	
	/**
	 * Reads only the first page of up to 1000 names from "doms"; services beyond it are never
	 * cached and are resolved by the direct queries in the lookup methods.
	 */
	private static void getAllService(){
		String url = getNacosServerUrl() + "v1/ns/service/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", 1);
		map.put("pageSize", 1000);
		long start = System.currentTimeMillis();
		addAuthMapInfo(map);
		String json = httpClient.doGet(url, map);
		Map<String,Object> result = JSON.parseObject(json);
		List<String> list = (List<String>) result.get("doms");
		if(list != null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i ++){
				if(logger.isDebugEnabled()){
					logger.debug("cache serviceName:{}", list.get(i));
				}
				getAllInstance(list.get(i));
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("\u8017\u65f6:{} ms", System.currentTimeMillis() - start);
		}
	}
	
	/**
	 * Rebuilds the whole instance list for one service. The cache entry is replaced only when the
	 * healthy list is non-empty, so a service whose healthy hosts drop to zero keeps its last
	 * cached list.
	 */
	private static void getAllInstance(String serviceName){
		String url = getNacosServerUrl() + "v1/ns/instance/list";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVICE_NAME, serviceName);
		map.put("healthyOnly", true);
		addAuthMapInfo(map);
		String json = httpClient.doGet(url, map);
		Map<String,Object> result = JSON.parseObject(json);
		List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("hosts");
		List<ServerInfo> instances = new ArrayList<ServerInfo>();
		if(list != null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i ++){
				Map<String,Object> value = list.get(i);
				String ip = String.valueOf(value.get("ip"));
				int port = Integer.parseInt(value.get("port").toString());
				String instanceId = String.valueOf(value.get("instanceId"));
				String version = "";
				JSONObject jsonObject = (JSONObject)JSON.toJSON(value.get("metadata"));
				if(jsonObject!=null&&jsonObject.containsKey("gray.version")){
					version = jsonObject.getString("gray.version");
				}
				String orgCode = "";
				if(jsonObject!=null&&jsonObject.containsKey("tenant.orgcode")){
					orgCode = jsonObject.getString("tenant.orgcode");
				}
				ServerInfo info = new ServerInfo();
				if(jsonObject.containsKey("contextPath")){
					String contextPath = jsonObject.getString("contextPath");
					if(contextPath!=null && contextPath.startsWith("/")){
						info.setContextPath(contextPath);
					}else{
						info.setContextPath("/"+contextPath);
					}
				}else{
					info.setContextPath("/");
				}
				if(jsonObject!=null && jsonObject.containsKey("necp.debug.mode")){
					info.setDebugMode(true);
				}
				info.setIpAddress(ip);
				info.setPort(port);
				// The address is rebuilt by turning dots into slashes and adding a leading slash,
				// so "a.b" becomes "/a/b" while a dash-joined name "a-b" becomes "/a-b".
				String vipAddress = serviceName.replaceAll("\\.", "/");
				info.setVipAddress("/".concat(vipAddress));
				info.setInstanceId(instanceId);
				info.setVersion(version);
				info.setOrgcode(orgCode);
				instances.add(info);
			}
			// Readers call get without this lock, so they see either the old list or the complete
			// new one, never a partly built list.
			synchronized(vipaddress2ServersCache){
				vipaddress2ServersCache.remove(serviceName);
				vipaddress2ServersCache.put(serviceName, instances);
			}
		}
	}
	
	/**
	 * 检查当前实例是否已在服务的健康实例中
	 * @param serviceName
	 * @return
	 */
	private static boolean checkInstance(String serviceName){
		// Returns true only when a healthy instance with this host's IP and port is listed; a
		// blank response returns false, so register goes on to post the instance.
		String url = getNacosServerUrl() + "v1/ns/instance/list";
		int port = MappConst.getServerPort();
		String ip = IPUtil.getHostIP();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SERVICE_NAME, serviceName);
		map.put("healthyOnly", true);
		addAuthMapInfo(map);
		if(logger.isDebugEnabled()){
			logger.debug("\u68c0\u67e5\u5b9e\u4f8b\u8bf7\u6c42URL\uff1a" + url);
		}
		String json = httpClient.doGet(url, map);
		if(logger.isDebugEnabled()){
			logger.debug("\u68c0\u67e5\u5b9e\u4f8b\u8fd4\u56de\u7ed3\u679c\uff1a" + json);
		}
		if(StringUtils.isBlank(json)){
			return false;
		}
		Map<String,Object> result = JSON.parseObject(json);
		List<Map<String,Object>> list = (List<Map<String, Object>>) result.get("hosts");
		if(list != null && !list.isEmpty()){
			for(int i = 0 ; i < list.size() ; i ++){
				Map<String,Object> value = list.get(i);
				String serverip = String.valueOf(value.get("ip"));
				int serverport = Integer.parseInt(value.get("port").toString());
				if(serverip.equals(ip) && port == serverport){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 添加nacos认证信息
	 * @param url url
	 * @return 认证后
	 */
	public static String addAuthUrlInfo(String url){
		String resultUrl = url;
		String username = ServerProps.getProperty("mapp.serviceRegisterUsername");
		String password = ServerProps.getProperty("mapp.serviceRegisterPassword");
		if(!StringUtils.isBlank(username) && !StringUtils.isBlank(password)){
			String upUrl = "";
			try {
				upUrl = "username=" + URLEncoder.encode(username,"UTF-8") + "&password=" + URLEncoder.encode(password,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Java requires every platform to support UTF-8, so this wrap does not occur in
				// practice.
				throw new RuntimeException(e);
			}
			if(url.lastIndexOf("?")> -1){
				resultUrl = resultUrl + "&"; 
			}else{
				resultUrl = resultUrl + "?"; 
			}
			resultUrl = resultUrl + upUrl;
		}
		return resultUrl;
	}
	
	/**
	 * 添加nacos认证信息
	 * @param map map
	 */
	public static void addAuthMapInfo(Map<String, Object> map){
		// Adds the raw values to the caller's map in place, and only when both are non-blank; the
		// map is sent as request parameters.
		String username = ServerProps.getProperty("mapp.serviceRegisterUsername");
		String password = ServerProps.getProperty("mapp.serviceRegisterPassword");
		if(!StringUtils.isBlank(username) && !StringUtils.isBlank(password)){
			map.put("username", username);
			map.put("password", password);
		}
	}
	
    /**
     * 是否临时节点
     *
     * @return boolean
     */
    public static boolean isEphemeral() {
        // A missing property defaults to "true", so instances are ephemeral unless it is
        // explicitly set to something else.
        return "true".equalsIgnoreCase(ServerProps.getProperty("nacos.discovery.ephemeral", "true"));
    }
}
