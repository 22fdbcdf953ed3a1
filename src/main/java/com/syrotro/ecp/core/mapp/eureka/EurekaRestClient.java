/*
 * Registers this server with a Eureka-style registry over its REST API, re-sends the registration
 * as a heartbeat, deregisters on shutdown, and caches, per vipAddress, the list of peer servers
 * used to route calls. register builds an instance XML document, POSTs it to apps/{appID} and
 * records the properties in APPS_CACHE, which repeatRegister and destory later iterate. Peer lists
 * come from vips/{vip} and are parsed by plain string search; the results are written into the
 * CopyOnWriteArrayList held in vipaddress2ServersCache, which getVipAddress reads and balances
 * over. Registration POSTs are skipped while STARTED is false, and onApplicationEvent turns it on
 * once a child web context refreshes. When the registry URL carries user info, requests send
 * preemptive Basic credentials.
 */
package com.syrotro.ecp.core.mapp.eureka;

import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.balance.BalanceFactory;
import com.syrotro.ecp.core.mapp.balance.MappLoadBalanceService;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.AddressUtil;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.service.cache.util.EnvRelationCacheUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

/**
 * 电子渠道平台EurekaRest 客户端
 */
public class EurekaRestClient implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger LOG = LoggerFactory.getLogger(EurekaRestClient.class);

	private static final int HTTPCLIENT_STATUSCODE_SUCCESS = 200;
	/**
	 * Read once at class load, in milliseconds. A non-numeric system property makes
	 * Integer.parseInt throw, so the class fails to initialise.
	 */
	private static final int HTTPCLIENT_SOCKETTIMEOUT_DEFAULT = Integer.parseInt(System.getProperty("eureka.http.socket.timeout", "5000"));
	private static final int HTTPCLIENT_CONNECTTIMEOUT_DEFAULT = Integer.parseInt(System.getProperty("eureka.http.connct.timeout", "10000"));
	/**
	 * Written into renewalIntervalInSecs of the instance XML. The lease length below goes into
	 * durationInSecs, both in seconds.
	 */
	private static final int EUREKA_HTTP_HEARTBEAT_TIME = Integer.parseInt(System.getProperty("eureka.http.heartbeat.time", "30"));
	private static final int EUREKA_HTTP_LEASE_TIME = Integer.parseInt(System.getProperty("eureka.http.lease.time", "90"));

	// 基本响应标志
	private static final int HTTP_OK_200 = 200;
	/**
	 * registerVipAddress counts only 204 as success, while unRegisterVipAddress counts only 200 as
	 * success.
	 */
	private static final int HTTP_OK_204 = 204;

	// 请求服务URL
	private static final String URLAPPS = "apps/";
	private static final String URLVIPS = "vips/";

	// 返回的XML节点字段
	private static final String XML_IP_START = "<ipAddr>";
	/**
	 * doGetServerInfo splits the registry response on this tag, so each chunk after the first
	 * describes one instance.
	 */
	private static final String XML_INSTANCE = "<instance>";
	private static final String XML_IP_END = "</ipAddr>";
	/**
	 * The port and app start tags have no closing '>' so that they also match a tag with
	 * attributes, such as <port enabled="true">8080</port>. The parser then cuts at the first '>'
	 * to reach the value.
	 */
	private static final String XML_PORT_START = "<port";
	private static final String XML_PORT_END = "</port";
	private static final String XML_APP_START = "<app";
	private static final String XML_APP_END = "</app";

	// 请求内容的格式
	private static final String contentType = "application/xml;charset=UTF-8";
	private static final String contentEncoding = "UTF-8";
	// 注册服务的服务器信息缓存，定期驱动重试反注册
	private static volatile Map<String, MappInfo> APPS_CACHE = new ConcurrentHashMap<String, MappInfo>();

	// vipaddress 对应的服务器列表
	private final static Map<String, List<ServerInfo>> vipaddress2ServersCache = new ConcurrentHashMap<String, List<ServerInfo>>();

	/**
	 * Time of the last failed or empty peer fetch. getServerInfos uses it to hold back retries for
	 * RETRY_INTERVAL_MISECONDS.
	 */
	private static volatile long LAST_GET_SERVERINFO_FAILD_TIME = 0;

	private static final int RETRY_INTERVAL_MISECONDS = Integer.parseInt(System.getProperty("necp.regcenter.retryinterval", "5000"));

	private static final boolean LOG_SERVERINFO_ROUTE = Boolean.parseBoolean(System.getProperty(
			"necp.eureka.logroute", "false"));

	/**
	 * With the default necp.eureka.finalreg=true this starts false, so nothing is POSTed until
	 * onApplicationEvent enables it. Setting the property to false enables registration from class
	 * load.
	 */
	protected static volatile boolean STARTED = !Boolean.parseBoolean(System.getProperty("necp.eureka.finalreg", "true"));

	public static final String CLASS_ID = "MappService";

	public static final String ENV_KEY_TYPE_ID = "EnvKey";

	/**
	 * The property is read lazily and the result is kept. Concurrent first calls may each parse
	 * it, which gives the same value.
	 */
	public static boolean isMultiContextpath() {
		if (isMultiContextpath == null) {
			isMultiContextpath = Boolean.parseBoolean(System.getProperty("server.isMulitContextpath", "false"));
		}
		return isMultiContextpath;
	}

	private static Boolean isMultiContextpath;

	/**
	 * Builds the registration body. instanceId and hostName are both the host name. The page URLs
	 * use plain http with the HTTP port, while securePort carries the HTTPS port. The lease values
	 * come from the system properties above.
	 */
	private static String getXMLString(String appID, String vipAddress, int port) {
		String ip = getHostIP();

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<instance>");
		sb.append("<instanceId>").append(getInstanceID()).append("</instanceId>");
		sb.append("<hostName>").append(getHostName()).append("</hostName>");
		sb.append("<app>").append(appID).append("</app>");
		sb.append("<ipAddr>").append(ip).append("</ipAddr>");
		sb.append("<vipAddress>").append(vipAddress).append("</vipAddress>");
		sb.append("<secureVipAddress>").append(vipAddress).append("</secureVipAddress>");
		sb.append("<status>up</status>");
		sb.append("<port>").append(port).append("</port>");
		sb.append("<securePort>").append(getServerSecurePort()).append("</securePort>");
		sb
		.append("<homePageUrl>http://").append(getHostName()).append(":").append(port)
		.append("/</homePageUrl>");
		sb
		.append("<statusPageUrl>http://").append(getHostName()).append(":").append(port)
		.append("/Status</statusPageUrl>");
		sb
		.append("<healthCheckUrl>http://").append(getHostName()).append(":").append(port)
		.append("/healthcheck</healthCheckUrl>");
		sb.append("<dataCenterInfo>");
		sb.append("<name>MyOwn</name>");
		sb.append("</dataCenterInfo>");
		sb.append("<leaseInfo>");
		sb.append("<renewalIntervalInSecs>" + EUREKA_HTTP_HEARTBEAT_TIME + "</renewalIntervalInSecs>");
		sb.append("<durationInSecs>" + EUREKA_HTTP_LEASE_TIME + "</durationInSecs>");
		sb.append("</leaseInfo>");
		sb.append("</instance>");

		return sb.toString();
	}

	private static String getHostName() {
		return AddressUtil.getHostName();
	}

	/**
	 * Because this equals the host name, the unregister URL ends in apps/{appID}/{hostName}.
	 */
	private static String getInstanceID() {
		return AddressUtil.getHostName();
	}

	private static final String getServerSecurePort() {
		return String.valueOf(MappConst.getHttpsPort());
	}

	// 日志输出前隐去URL中的用户名和密码
	private static String maskCredential(String url) {
		if (url == null) {
			return null;
		}
		int begin = url.indexOf("//");
		int end = url.indexOf("@");
		if (begin >= 0 && end > begin) {
			return url.substring(0, begin + 2) + "***" + url.substring(end);
		}
		return url;
	}

	/**
	 * Close errors are logged and swallowed, so callers' finally blocks go on to the next attempt.
	 */
	private static void closeClient(CloseableHttpClient httpclient) {
		try {
			if (httpclient != null) {
				httpclient.close();
			}
		} catch (Throwable e) {
			LOG.error(e.getMessage());
		}
	}

	/**
	 * The vipAddress is first mapped through EnvRelationCacheUtil, then normalised, e.g. "/a/b"
	 * becomes ".a.b" and then "a.b". The key is checked against APPS_CACHE so the same name is
	 * POSTed only once per process.
	 */
	protected static void register(Properties props) {
		if (props != null) {// 同名vipAddres已经注册过则不再进行注册
			String appVipAddress = props.getProperty("mapp.vipAddress");
			appVipAddress = EnvRelationCacheUtil.getRegName4Config(appVipAddress);
			appVipAddress = appVipAddress.replaceAll("\\/", ".");
			if (appVipAddress.startsWith(".")) {
				appVipAddress = appVipAddress.substring(1);
			}
			if (APPS_CACHE.containsKey(appVipAddress)) {
				if (LOG.isInfoEnabled()) {
					LOG.info(appVipAddress + " have registered to eureka server.");
				}
				return;
			}

			String appName = props.getProperty("mapp.name");
			int port = getSelfPort();

			String serverUrl = getDefaultServerUrl();
			String regionName = props.getProperty("mapp.region");

			// Without a registry URL, a positive port and a non-empty name, nothing is registered
			// or cached.
			if (serverUrl == null || serverUrl.length() <= 0 || port <= 0 || appVipAddress == null || appVipAddress.length() <= 0) {
				return;
			}

			// 注册应用服务到服务注册中心
			registerVipAddress(appVipAddress, port, serverUrl);

			// The entry is cached whatever registerVipAddress returned. This lets repeatRegister
			// send the registration later, for example once STARTED becomes true.
			MappInfo appInfo = new MappInfo();
			appInfo.setAppName(appName);
			appInfo.setProps(props);
			APPS_CACHE.put(appVipAddress , appInfo);

			// Called for its side effect of warming vipaddress2ServersCache with this service's
			// own peer list.
			getVipAddress(appVipAddress);
		}
	}

	/**
	 * Iterating a ConcurrentHashMap while removing from it raises no
	 * ConcurrentModificationException. Entries whose unregister does not return 200 stay cached.
	 */
	protected static void destory(){
		if(APPS_CACHE == null||APPS_CACHE.isEmpty()){
			return;
		}
		Iterator<Map.Entry<String, MappInfo>> it = APPS_CACHE.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, MappInfo> entry = it.next();
			String appVipAddress = entry.getKey();
			MappInfo appInfo = entry.getValue();
			if (appInfo != null){
				if(LOG.isInfoEnabled()){
					LOG.info("microservices " + appInfo.getAppName() + " is unRegister.");
				}
				Properties props = appInfo.getProps();
				String regionName = props.getProperty("mapp.region");
				String appName = props.getProperty("mapp.name");
				// Picked per entry, so with several registry URLs each entry may go to a different
				// one.
				String serverUrl = getDefaultServerUrl();
				if(unRegisterVipAddress(appVipAddress, regionName, appName, serverUrl)){
					APPS_CACHE.remove(appVipAddress);
				}
			}
		}
	}

	/**
	 * Makes up to getRegMaxCount attempts, and stops at the first attempt that gets any HTTP
	 * response. Only a 204 status makes it return true. It returns false at once while STARTED is
	 * false, and also when every attempt throws, since statusCode then stays -1.
	 */
	protected static boolean registerVipAddress(String vipAddress, int port, String serverUrl) {
		if(!STARTED){
			return false;
		}
		String appID = genAppID(vipAddress);
		String url = serverUrl + URLAPPS + appID;
		int maxCount = getRegMaxCount();
		boolean isSucessful = false;
		Integer statusCode = -1;
		for (int count = 0; !isSucessful && count < maxCount; count++) {
			// 创建Post请求
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				HttpPost post = new HttpPost(url);
				// The user and password are taken from the text between "//" and "@" and split at
				// the first ':'. They are also sent as a preemptive Basic Authorization header, so the
				// first request is authenticated without waiting for a challenge.
				if(url.contains("@")){  
				    int begin = url.indexOf("//");  
				    int end = url.indexOf("@");  
				    String credential = url.substring(begin + 2, end);//用户名:密码  
				    String[] array = credential.split(":", 2);//按照“:”切割  
				    String name = array[0];  
				    String password = array.length > 1 ? array[1] : "";
				    CredentialsProvider provider = new BasicCredentialsProvider();  
				    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);  
				    provider.setCredentials(AuthScope.ANY, credentials);  
				    // A new client is built for each attempt and closed in the finally block, so
				    // no connection is reused between attempts.
				    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
				    //以请求头发送身份标识：appname为服务名称，namespace为命名空间
					post.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
					post.addHeader("DiscoveryIdentity-appname", vipAddress);
					post.addHeader("DiscoveryIdentity-name", "DefaultClient");
					post.addHeader("DiscoveryIdentity-namespace", ServerProps.getProperty("eureka.instance.metadata-map.service-namespace","CWGL"));
					post.addHeader("DiscoveryIdentity-system", ServerProps.getProperty("eureka.instance.metadata-map.service-sys","EPCPLAT"));
					post.addHeader("DiscoveryIdentity-authcode", ServerProps.getProperty("eureka.instance.metadata-map.auth-code","AUTH_CODE_PLACEHOLDER"));
				}else{
					httpclient = HttpClients.createDefault();
				}
				// Timeouts come from the system properties read at class load: socket 5000 ms and
				// connect 10000 ms by default.
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(
						HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				post.setConfig(requestConfig);
				String xml = getXMLString(appID, vipAddress, port);
				StringEntity entity = new StringEntity(xml);
				entity.setContentType(EurekaRestClient.contentType);
				entity.setContentEncoding(EurekaRestClient.contentEncoding);
				post.setEntity(entity);
				response = httpclient.execute(post);
				statusCode = response.getStatusLine().getStatusCode();
				EntityUtils.consume(response.getEntity());
				isSucessful = true;
			} catch (Throwable e) {
				LOG.error("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]次注册失败", e);
			} finally {
				try {
					if (response != null)
						response.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				closeClient(httpclient);
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]次注册服务" + (isSucessful ? "成功" : "失败"));
			}
		}
		return statusCode == EurekaRestClient.HTTP_OK_204;
	}

	/**
	 * Acts as the heartbeat by POSTing the full registration again for each cached app. Any HTTP
	 * response counts as success, and the status is not checked. The registry URL and the
	 * vipAddress mapping are looked up again on each attempt, so configuration changes take effect
	 * on the next beat.
	 */
	protected static void repeatRegister(){
		if(!STARTED){
			return;
		}
		if(APPS_CACHE.isEmpty()){
			return;
		}
		int maxCount = getRegMaxCount();
		CloseableHttpResponse response = null;
		Iterator<MappInfo> it = APPS_CACHE.values().iterator();
		int port = getSelfPort();
		while(it.hasNext()){
			MappInfo info = it.next();
			boolean isSucessful = false;
			for (int count = 0; !isSucessful && count < maxCount; count++) {
				// The mapping is re-read from the stored props instead of reusing the cache key,
				// so a changed environment mapping is picked up.
				String vipAddress = info.getProps().getProperty("mapp.vipAddress");
				vipAddress = EnvRelationCacheUtil.getRegName4Config(vipAddress);
				String appID = genAppID(vipAddress);
				String url = getDefaultServerUrl() + URLAPPS + appID;
				String appVipAddress = vipAddress.replaceAll("\\/", ".");
				if (appVipAddress.startsWith(".")) {
					appVipAddress = appVipAddress.substring(1);
				}

				CloseableHttpClient httpclient = null;
				HttpPost post = new HttpPost(url);
				// Same credential handling as registerVipAddress: user and password are split at
				// the first ':' and sent preemptively.
				if(url.contains("@")){  
				    int begin = url.indexOf("//");  
				    int end = url.indexOf("@");  
				    String credential = url.substring(begin + 2, end);//用户名:密码  
				    String[] array = credential.split(":", 2);//按照“:”切割  
				    String name = array[0];  
				    String password = array.length > 1 ? array[1] : "";
				    CredentialsProvider provider = new BasicCredentialsProvider();  
				    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);  
				    provider.setCredentials(AuthScope.ANY, credentials);  
				    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
					post.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
					post.addHeader("DiscoveryIdentity-appname", vipAddress);
					post.addHeader("DiscoveryIdentity-name", "DefaultClient");
					post.addHeader("DiscoveryIdentity-namespace", ServerProps.getProperty("eureka.instance.metadata-map.service-namespace","CWGL"));
					post.addHeader("DiscoveryIdentity-system", ServerProps.getProperty("eureka.instance.metadata-map.service-sys","EPCPLAT"));
					post.addHeader("DiscoveryIdentity-authcode", ServerProps.getProperty("eureka.instance.metadata-map.auth-code","AUTH_CODE_PLACEHOLDER"));
				}else{
					httpclient = HttpClients.createDefault();
				}
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(
						HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				post.setConfig(requestConfig);
				try {
					String xml = getXMLString(appID, appVipAddress, port);
					StringEntity entity = new StringEntity(xml);
					entity.setContentType(EurekaRestClient.contentType);
					entity.setContentEncoding(EurekaRestClient.contentEncoding);
					post.setEntity(entity);
					response = httpclient.execute(post);
					EntityUtils.consume(response.getEntity());
					isSucessful = true;
				} catch (Throwable e) {
					LOG.error("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]次心跳失败", e);
				} finally {
					try {
						if (response != null)
							response.close();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					closeClient(httpclient);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]次心跳" + (isSucessful ? "成功" : "失败"));
				}
			}
		}
	}
	
	private static void checkAllNodes(){
		Set<String> initServerSet = MappConfigUtil.getEurekaServers();
		if(!initServerSet.isEmpty()){
			Set<String> successSet = new HashSet<String>(); 
			for(String url : initServerSet){
				String urlPath = url + "status";
				if(exists(urlPath)){
					successSet.add(url);
				}
			}
			if(!successSet.isEmpty()){
				ServerProps.setProperty("mapp.serviceRegisterUrl", SetToString(successSet));
			}else{
				if(LOG.isErrorEnabled()){
					LOG.error("All register service url not visit.");
				}
			}
		}
	}
	
	/**
	 * Returns true only for HTTP 200. Any other status or any exception, including a timeout,
	 * gives false.
	 */
	private static boolean exists(String url){
		CloseableHttpResponse response = null;
		CloseableHttpClient httpclient = null;
		try {
			HttpGet httpGet = new HttpGet(url);
			if(url.contains("@")){  
			    int begin = url.indexOf("//");  
			    int end = url.indexOf("@");  
			    String credential = url.substring(begin + 2, end);//用户名:密码  
			    String[] array = credential.split(":", 2);//按照“:”切割  
			    String name = array[0];  
			    String password = array.length > 1 ? array[1] : "";
			    CredentialsProvider provider = new BasicCredentialsProvider();  
			    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);  
			    provider.setCredentials(AuthScope.ANY, credentials);  
			    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
				httpGet.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
			}else{
				httpclient =  HttpClients.createDefault();
			}
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(EurekaRestClient.HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(
					EurekaRestClient.HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
			httpGet.setConfig(requestConfig);
			response = httpclient.execute(httpGet);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == EurekaRestClient.HTTPCLIENT_STATUSCODE_SUCCESS) {
				return true;
			}
			else{
				if(LOG.isErrorEnabled()){
					LOG.error("The register service url [" + maskCredential(url) + "] http statusCode [" + statusCode + "] judge not existed");
				}
			}
		} catch (Throwable e) {
			if(LOG.isErrorEnabled()){
				LOG.error("The register service url [" + maskCredential(url) + "] judge not existed errorMessage [" + e.getMessage() + "]");
			}
		} finally {
			try {
				if (response != null)
					response.close();
			} catch (Throwable e) {
				if(LOG.isErrorEnabled()){
					LOG.error(e.getMessage());
				}
			}
			closeClient(httpclient);
		}
		return false;
	}
	
	/**
	 * The order matters: first prune unreachable registries, then force-refresh every cached peer
	 * list against one randomly chosen registry, then send the heartbeat POSTs.
	 */
	protected static void heartbeatVipAddress(){
		//检测所有注册中心是否可用，只保留可用的节点
		checkAllNodes();
		String registerUrl = ServerProps.getProperty("mapp.serviceRegisterUrl");
		if (registerUrl != null && registerUrl.trim().length() != 0) {
			boolean forceUpdate = true;
			String serverUrl = getDefaultServerUrl();
			for (Map.Entry<String, List<ServerInfo>> entry : vipaddress2ServersCache
					.entrySet()) {
				getServerInfos(serverUrl, entry.getKey(), forceUpdate);
			}
		}
		//做心跳
		repeatRegister();
	}

	/**
	 * Sends a DELETE to apps/{appID}/{instanceId}, retrying until a response arrives. Only 200
	 * counts as success. regionName and appName only form part of the signature.
	 */
	protected static boolean unRegisterVipAddress(String vipAddress,String regionName,String appName, String serverUrl) {
		String appID = genAppID(vipAddress);
		String url = serverUrl + URLAPPS + appID + "/" + getInstanceID();
		Integer statusCode = -1;
		CloseableHttpResponse response = null;
		boolean isSucessful = false;
		int maxCount = getRegMaxCount();
		for (int count = 0; !isSucessful && count < maxCount; count++) {
			CloseableHttpClient httpclient = null;
			try {
				HttpDelete httpDelete = new HttpDelete(url);
				if(url.contains("@")){  
				    int begin = url.indexOf("//");  
				    int end = url.indexOf("@");  
				    String credential = url.substring(begin + 2, end);//用户名:密码  
				    String[] array = credential.split(":", 2);//按照“:”切割  
				    String name = array[0];  
				    String password = array.length > 1 ? array[1] : "";
				    CredentialsProvider provider = new BasicCredentialsProvider();  
				    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);  
				    provider.setCredentials(AuthScope.ANY, credentials);  
				    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
					httpDelete.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
					httpDelete.addHeader("DiscoveryIdentity-appname", vipAddress);
					httpDelete.addHeader("DiscoveryIdentity-name", "DefaultClient");
					httpDelete.addHeader("DiscoveryIdentity-namespace", ServerProps.getProperty("eureka.instance.metadata-map.service-namespace","CWGL"));
					httpDelete.addHeader("DiscoveryIdentity-system", ServerProps.getProperty("eureka.instance.metadata-map.service-sys","EPCPLAT"));
					httpDelete.addHeader("DiscoveryIdentity-authcode", ServerProps.getProperty("eureka.instance.metadata-map.auth-code","AUTH_CODE_PLACEHOLDER"));
				}else{
					httpclient = HttpClients.createDefault();
				}
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(
						HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				httpDelete.setConfig(requestConfig);
				response = httpclient.execute(httpDelete);
				statusCode = response.getStatusLine().getStatusCode();
				EntityUtils.consume(response.getEntity());
				isSucessful = true;
			} catch (Throwable e) {
				LOG.error("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]次注销服务失败", e);
			} finally {
				try {
					if (response != null)
						response.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				closeClient(httpclient);
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]注销服务"
						+ (isSucessful ? "成功" : "失败"));
			}
		}
		return statusCode == EurekaRestClient.HTTP_OK_200;
	}

	/**
	 * Creates the per-key list once, with double-checked locking on the map. It fetches when
	 * forceUpdate is set, or when the list is empty and the retry interval has passed. Example:
	 * with a failure at t=10000 and a 5000 ms interval, a call at t=14000 returns the empty cached
	 * list with no request, and a call at t=15001 fetches again.
	 */
	static List<ServerInfo> getServerInfos(String serverUrl, String vipAddress, boolean forceUpdate) {
		List<ServerInfo> serverInfos = vipaddress2ServersCache.get(vipAddress);
		if(serverInfos==null){
			//使用同步锁来控制，是为了相同的vipAddress，阻塞同一个。结果正确性优先
			synchronized (vipaddress2ServersCache) {
				serverInfos = vipaddress2ServersCache.get(vipAddress);
				if (serverInfos == null) {
					serverInfos = new CopyOnWriteArrayList<ServerInfo>();
					vipaddress2ServersCache.put(vipAddress, serverInfos);
				}
			}
		}
		if (forceUpdate
				|| (serverInfos.size() == 0 //没有可用节点，则先重试
						&& System.currentTimeMillis()
								- LAST_GET_SERVERINFO_FAILD_TIME > RETRY_INTERVAL_MISECONDS)) {
			//使用同步锁来控制，是为了相同的vipAddress，阻塞同一个。结果正确性优先
			synchronized (serverInfos) {
				// Checked again under the list's lock, so a caller that waited behind a successful
				// fetch skips a second fetch unless forced.
				if (forceUpdate || serverInfos.size() == 0) {
					// After a successful fetch this returns the freshly parsed ArrayList, not the
					// cached list object.
					serverInfos = doGetServerInfo(serverUrl, vipAddress);
				}
			}
		}
		return serverInfos;
	}
	
	/**
	 * Checks one direction only: returns true when some original entry has no equals match in the
	 * new list. The caller compares sizes first, so equal sizes and no missing entries are treated
	 * as unchanged.
	 */
	static boolean isServerInfosChanged(List<ServerInfo> oriList, List<ServerInfo> newList) {
		for (ServerInfo oriServerInfo : oriList) {      
			//双循环比较
			boolean found = false;
			for(ServerInfo newServerInfo : newList){
				if(newServerInfo.equals(oriServerInfo)){
					found = true;
					break;
				}
			}
			if(!found){
				return true;
			}
		}

		return false;
	}
	
	static String serializeServerInfo(List<ServerInfo> newServerInfos) {
		int serverInfoLen = 25;	
		StringBuilder buffer = new StringBuilder(newServerInfos.size() * serverInfoLen);
		for (ServerInfo serverInfo : newServerInfos) {
			if(buffer.length() > 0){
				buffer.append(',');  
			}
			buffer.append(serverInfo.getContextPath());
			buffer.append('-');
			buffer.append(serverInfo.getIpAddress());
			buffer.append(':');
			buffer.append(serverInfo.getPort());
		}
		
		return buffer.toString();
	}

	/**
	 * Requires an existing cache entry for vipAddress, which getServerInfos creates. The cached
	 * list is updated in place with clear and addAll, so holders of the reference see the new
	 * nodes, and the load balancer is told to reset health for that list.
	 */
	protected static void doUpdateServerInfosCache(String vipAddress,
			List<ServerInfo> newServerInfos) {
		List<ServerInfo> cachedServerInfos = vipaddress2ServersCache
				.get(vipAddress);
		
		if (cachedServerInfos.size() == newServerInfos.size() && !isServerInfosChanged(cachedServerInfos, newServerInfos)) {
			if (LOG_SERVERINFO_ROUTE) {
				LOG.info("执行更新[" + vipAddress + "]可用节点清单动作，新清单没有变化.");
			}
			return;
		}
		
		cachedServerInfos.clear();
		cachedServerInfos.addAll(newServerInfos);
		
		//这里增加模块内可用节点列表的差异比较及可用状态控制
		MappLoadBalanceService.resetHealth(cachedServerInfos);
		
		if (LOG.isInfoEnabled()) {
			String servers = serializeServerInfo(newServerInfos);
			LOG.info("执行[" + vipAddress + "]更新可用节点清单动作，新的清单为：" + servers);
		}
		
	}

	/**
	 * Returns null when the mapped vipAddress is blank. Otherwise it retries until a 200 response
	 * is parsed, and then falls back to the cached list whenever nothing was parsed. An empty 200
	 * response still clears the cache and records a failure time.
	 */
	static List<ServerInfo> doGetServerInfo(String serverUrl, String vipAddress) {
		List<ServerInfo> serverInfos = null;
		String clientUrl = AddressUtil.getHostIP();
		vipAddress = EnvRelationCacheUtil.getRegName4Cache(vipAddress);
        if(StringUtil.isNullOrTrimEmptyString(vipAddress)){
            return null;
        }
		// The vips path uses the dotted form, e.g. "/a/b" becomes "a.b".
		String vip = vipAddress.replaceAll("\\/", ".");
		if (vip.startsWith(".")) {
			vip = vip.substring(1);
		}
		String url = serverUrl + URLVIPS + vip;
		boolean isSucessful = false;
		int maxCount = getRegMaxCount();
		for (int count = 0; !isSucessful && count < maxCount; count++) {
			// 创建Get请求
			CloseableHttpResponse response = null;
			CloseableHttpClient httpclient = null;
			try {
				HttpGet httpGet = new HttpGet(url);
				if(url.contains("@")){  
				    int begin = url.indexOf("//");  
				    int end = url.indexOf("@");  
				    String credential = url.substring(begin + 2, end);//用户名:密码  
				    String[] array = credential.split(":", 2);//按照“:”切割  
				    String name = array[0];  
				    String password = array.length > 1 ? array[1] : "";
				    CredentialsProvider provider = new BasicCredentialsProvider();  
				    UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(name, password);  
				    provider.setCredentials(AuthScope.ANY, credentials);  
				    httpclient = HttpClients.custom().setDefaultCredentialsProvider(provider).build();
					httpGet.addHeader(BasicScheme.authenticate(credentials, "UTF-8", false));
				}else{
					httpclient = HttpClients.createDefault();
				}
				RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(
						HTTPCLIENT_SOCKETTIMEOUT_DEFAULT).setConnectTimeout(
						HTTPCLIENT_CONNECTTIMEOUT_DEFAULT).build();
				httpGet.setConfig(requestConfig);
				response = httpclient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HTTPCLIENT_STATUSCODE_SUCCESS) {
					HttpEntity entity = response.getEntity();
					String xml = EntityUtils.toString(entity);
					// 1、转换成实体
					String[] str = xml.split(XML_INSTANCE);
					int len = str.length;
					serverInfos = new ArrayList<ServerInfo>(len - 1);
					for (int i = 1; i < len; i++) {
						String s = str[i];
						int index = s.indexOf(XML_IP_START);
						if (index > 0) {
							int end = s.indexOf(XML_IP_END);
							String ip = s.substring(index, end);
							ServerInfo server = new ServerInfo();
							ip = ip.substring(XML_IP_START.length());
							server.setIpAddress(ip);
							// 节点
							index = s.indexOf(XML_PORT_START);
							end = s.indexOf(XML_PORT_END);
							// Example: a chunk holding <port enabled="true">8080</port> gives
							// '<port enabled="true">8080', and cutting after the first '>' leaves
							// "8080".
							String port = s.substring(index, end);
							int tagEnd = port.indexOf(">");
							port = port.substring(tagEnd + 1);
							server.setPort(Integer.parseInt(port));
							// 应用名及上下文名
							index = s.indexOf(XML_APP_START);
							end = s.indexOf(XML_APP_END);
							// The text runs from "<app" up to "</app", so it begins with "<app>".
							// getContextPath takes what lies between the first two hyphens.
							String appName = s.substring(index, end);
							server.setContextPath(getContextPath(appName));
							server.setVipAddress(vipAddress);
							if (clientUrl != null && clientUrl.equals(ip)
									&& LOG.isInfoEnabled()) {
								LOG.info("microservice config client ip is [ " + ip
										+ "]");
							}
							serverInfos.add(server);
						}
					}

					// Runs before isSucessful is set, so an exception thrown from the cache update
					// or the balancer reset is treated like a failed fetch and retried.
					doUpdateServerInfosCache(vipAddress, serverInfos);

					isSucessful = true;
				}
			} catch (Throwable e) {
				String message = e.getMessage();
				// Fetch errors are logged only when the server property logRegError is "true".
				if (LOG.isErrorEnabled() && "true".equals(ServerProps.getProperty("logRegError", "false"))) {
					LOG.error("vipAddress [" + vipAddress
							+ "] get server info error " + message, e);
				}
				// A refused connection triggers a fresh probe of all registries. The URL of this
				// loop is not rebuilt, so the probe only affects later calls.
				if (message != null && message.indexOf("Connection refused") != -1) {
					checkAllNodes();
				}
			} finally {
				try {
					if (response != null) {
						response.close();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				closeClient(httpclient);
				// If nothing was parsed, the failure time is stamped and the cached list is
				// returned instead, which may be empty.
				if (serverInfos == null || serverInfos.size() == 0) {
					LAST_GET_SERVERINFO_FAILD_TIME = System.currentTimeMillis();
					serverInfos = vipaddress2ServersCache.get(vipAddress);
					if(LOG_SERVERINFO_ROUTE){
						LOG.info("[" + vipAddress + "]可用节点获取失败或为空，仍然使用原来的ServerInfo");
					}
				}
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("往注册中心[" + maskCredential(url) + "],第[" + (count + 1) + "]获取服务信息"
						+ (isSucessful ? "成功" : "失败"));
			}
		}
		return serverInfos;
	}

	/**
	 * The cache key is the environment-mapped name. A missing or empty list forces a fetch. With
	 * one server that server is returned; with several the balancer chooses, falling back to a
	 * uniform random pick; with none the result is null.
	 */
	protected static ServerInfo getVipAddress(String vipAddress) {
		if(vipAddress==null){
			return null;
		}
		vipAddress = EnvRelationCacheUtil.getRegName4Cache(vipAddress);
        if(StringUtil.isNullOrTrimEmptyString(vipAddress)){
            return null;
        }
		String serverUrl = getDefaultServerUrl();
		if(serverUrl==null){
		    return null;
		}
		//但缓存中没有可用服务器时，就强制刷新缓存
		ServerInfo serverInfo = null; 
		List<ServerInfo> serverInfos = vipaddress2ServersCache.get(vipAddress);
		if(serverInfos==null || serverInfos.isEmpty()){
			boolean forceUpdate = true;
			serverInfos = getServerInfos(serverUrl, vipAddress, forceUpdate);
		}
		int serverSize = serverInfos.size();
		if(serverSize == 1){
			serverInfo = serverInfos.get(0);
		}else if(serverSize > 1){ 
			//均衡负载，选不出时随机选取
			serverInfo = BalanceFactory.getInstance().select(serverInfos);
			if (serverInfo == null) {
				Random rand = new Random();
				int randNumber = rand.nextInt(serverSize);
				serverInfo = serverInfos.get(randNumber);
			}
		}
		if (LOG_SERVERINFO_ROUTE) {
			if(serverInfo==null){
			    LOG.info(vipAddress + " servers size:" + serverSize + ", route to: null");			    
			}else{
	            LOG.info(vipAddress + " servers size:" + serverSize + ", route to:" + serverInfo.toString());			    
			}
		}
		return serverInfo;
	}

	/**
	 * Unlike getVipAddress, the name is used as given, with no environment mapping.
	 */
	protected static List<ServerInfo> getAllVipAddress(String vipAddress) {
		//但缓存中没有可用服务器时，就强制刷新缓存
		List<ServerInfo> serverInfos = vipaddress2ServersCache.get(vipAddress);
		if(serverInfos==null || serverInfos.isEmpty()){
			boolean forceUpdate = true;
			String serverUrl = getDefaultServerUrl();
			serverInfos = getServerInfos(serverUrl, vipAddress, forceUpdate);
		}
		return serverInfos;
	}

	private static String getContextPath(String appName){
		// 取应用名中前两个“-”之间的内容作为上下文
		int index = appName.indexOf("-");
		if (index > 0) {
			appName = appName.substring(index + 1);
			index = appName.indexOf("-");
			if (index > 0) {
				String contextPath = appName.substring(0, index);
				
				if (isMultiContextpath()) {
					return StringUtils.replace(contextPath, ".", "/").toLowerCase();
				} else {
					return StringUtils.replaceOnce(contextPath, ".", "/").toLowerCase();
				}

			} else {
				return "/";
			}
		} else {
			return "/";
		}
	}
	
	private static String getHostIP(){
		return AddressUtil.getHostIP();
	}

	private static String getDefaultServerUrl() {
		String serverUrl = ServerProps.getProperty("mapp.serviceRegisterUrl");
		if (serverUrl == null || serverUrl.trim().length() == 0) {
			if (LOG.isErrorEnabled()) {
				LOG.error("not config -Dmapp.serviceRegisterUrl=http://ip:port/");
			}
		}
		if(serverUrl != null && serverUrl.indexOf(",") > 0){
			String[] urls = serverUrl.split(",");
			double random = Math.random();
			int length = urls.length;
			int index = (int) (random * length);
			serverUrl = urls[index];
		}
		return appendEurakaPath(serverUrl);
	}

	private static String appendEurakaPath(String serverUrl){
		if (serverUrl != null && !serverUrl.endsWith("/eureka/")) {
			if (serverUrl.endsWith("/")) {
				return serverUrl + "eureka/";
			} else {
				return serverUrl + "/" + "eureka/";
			}
		}
		return serverUrl;
	}
	
	private static String genAppID(String vipAddress) {
		StringBuilder sb = new StringBuilder();
		String vip = vipAddress.replaceAll("\\/", ".");
		if (vip.startsWith(".")) {
			vip = vip.substring(1);
		}
		String contextPath = MappConst.getServerContextPath();
		contextPath = contextPath.replaceAll("\\/", ".");
		sb.append(vip.replaceAll("-", ".")).append("-").append(contextPath)
		.append("-").append(getHostIP()).append("-")
		.append(getSelfPort());
		return sb.toString();
	}

	private static int getSelfPort() {
		return MappConst.getServerPort();
	}
	
	/**
	 * Joins with commas and no trailing separator. An empty set gives "".
	 */
	private static String SetToString(Set<String> set){
		StringBuilder sb = new StringBuilder();
		for(String l: set){
			if(sb.length() > 0){
				sb.append(",");
			}
			sb.append(l);
		}
		return sb.toString();
	}

	/**
	 * Read on every call, default 5. A non-numeric value throws NumberFormatException. A value of
	 * 0 or less makes the retry loops run no attempts at all.
	 */
	private static int getRegMaxCount() {
		String maxCountStr = System.getProperty("eureka.reg.max.count");
		int maxCount = 5;
		if (maxCountStr != null && maxCountStr.trim().length() > 0) {
			maxCount = Integer.parseInt(maxCountStr);
		}
		return maxCount;
	}
	
	/**
	 * Reacts only to web contexts that have a parent, and only while STARTED is false and
	 * Mapp.INSTANCE is a MappEurekaRestService, so it runs at most once. The immediate
	 * repeatRegister sends every registration that register cached while registration was
	 * disabled.
	 */
	public void onApplicationEvent(ContextRefreshedEvent event) {
		if(!WebApplicationContext.class.isInstance(event.getApplicationContext())){
			return;
		}
		if(!STARTED 
				&& MappEurekaRestService.class.isInstance(Mapp.INSTANCE) 
					&& event.getSource() != null 
					    && event.getSource() instanceof ApplicationContext 
					    	&& ((ApplicationContext)event.getSource()).getParent() != null){
			STARTED = true;
			repeatRegister();
			if(LOG.isInfoEnabled()){
				LOG.info("ContextRefreshedEvent fired, enable register to regcenter.");	
			}
		}
	}

}
