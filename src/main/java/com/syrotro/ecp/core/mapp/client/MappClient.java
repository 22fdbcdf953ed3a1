/*
 * Sends HTTP calls from this service to other services, rewriting URLs that contain a /mapp/
 * segment to the address of a registered instance looked up through Mapp.INSTANCE and
 * ConfigClient. Outgoing URLs pass through getMappUrl, which appends the token, the ecp.mapp flag
 * and any Seata XID, then swaps in the resolved host and port. On every RestTemplate request,
 * createRequest adds trace, auth, timing, client IP and orgCode headers. doGet and doPost hand off
 * to an injected tsf client, to the RestTemplate template methods, or to HttpClientUtil with trace
 * headers. When the client.hystrix system property is "true", the varargs execute runs inside a
 * Hystrix command; the Hystrix settings, setter cache, per-timeout client map and Seata class are
 * static and shared by all instances.
 */
package com.syrotro.ecp.core.mapp.client;

import com.netflix.hystrix.HystrixCommand;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandProperties;
import com.netflix.hystrix.HystrixThreadPoolKey;
import com.netflix.hystrix.HystrixThreadPoolProperties;
import com.syrotro.ecp.core.mapp.ServerInfo;
import com.syrotro.ecp.core.mapp.config.ConfigClient;
import com.syrotro.ecp.core.mapp.cons.EcpMappConst;
import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.AddressUtil;
import com.syrotro.ecp.core.mapp.util.HttpClientUtil;
import com.syrotro.ecp.framework.actuator.TraceHolder;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLHttpRequestInterceptor;
import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLHttpResponseInterceptor;
import com.syrotro.ecp.framework.log.memorychainlog.instrument.MCLRestTemplateInterceptor;
import com.syrotro.ecp.framework.rest.json.CommonStringHttpMessageConverter;
import com.syrotro.ecp.framework.rest.json.FastJsonMessageConverter;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplateHandler;

public class MappClient extends RestTemplate implements HttpClient, BeanFactoryAware {
	private static final Logger LOG = LoggerFactory.getLogger(MappClient.class);
	/**
	 * INSTANCE is built during class initialisation, before the static block below runs, so its
	 * construction reads none of the Hystrix settings or the Seata class; those are only consulted
	 * per call.
	 */
	public static final MappClient INSTANCE = new MappClient();
	private static final String BYTETCC_PREFIX = "/org/bytesoft/bytetcc";

	private static final String CLOUD_PREFIX = ".ygcloud.com";
	static final String HEADER_ACCEPT = "Accept";
	static final String HEADER_CONTENT_TYPE = "Content-type";

	/**
	 * Holds the Seata RootContext class when it can be loaded; while null, getSeataUrl adds
	 * nothing.
	 */
	private static Class<?> clazz = null;
	private static Integer HYSTRIX_CORE_SIZE = 20;
	private static Integer HYSTRIX_KEEPALIVE_TIMEMINUTES = 1;
	/**
	 * Hystrix setters keyed by URL plus HTTP method name, built by setter() and reused afterwards.
	 */
	private static final Map<String, HystrixCommand.Setter> CACHE = new ConcurrentHashMap<String, HystrixCommand.Setter>();
	private static boolean isHystrix = false;
	/**
	 * Clients built by getINSTANCE, keyed by "connect#read" timeouts.
	 */
	private static Map<String, MappClient> clientMap = new ConcurrentHashMap<String, MappClient>();

	/**
	 * When this bean is present and enableTsfRestTemplate is unset or "true", the three-argument
	 * doGet and doPost pass the whole call to it.
	 */
	@Autowired(required = false)
	@Qualifier("tsfMappClient")
	private MappClient tsfRestTemplate;
	public static final String TSFTEMPLATE_KEY = "enableTsfRestTemplate";

	/**
	 * Clients made here keep RestTemplate's default converters and the given simple factory; only
	 * the chain-log interceptor is added.
	 */
	public MappClient(SimpleClientHttpRequestFactory requestFactory){
		super(requestFactory);
		this.getInterceptors().add(new MCLRestTemplateInterceptor());
	}

	static {
		// A lookup failure is swallowed, so without Seata on the classpath clazz stays null.
		try {
			clazz = ClassUtil.getClass("io.seata.core.context.RootContext");
		} catch (Exception e) {
			//ignore
		}
		String clientHystrix = System.getProperty("client.hystrix", "false");	//是否使用Hystrix
		String coreSize = System.getProperty("hrstrix.core.size", "20");
		String timeMinutes = System.getProperty("hrstrix.keepalive.timeminutes", "1");
		// Both numbers are parsed before isHystrix is set, so a non-numeric hrstrix.core.size such
		// as "abc" stops at the first parse and leaves Hystrix off even with client.hystrix=true,
		// while a bad keepalive value still keeps the new core size.
		try {
			HYSTRIX_CORE_SIZE = Integer.parseInt(coreSize);
			HYSTRIX_KEEPALIVE_TIMEMINUTES = Integer.parseInt(timeMinutes);
			isHystrix = "true".equals(clientHystrix);
		} catch (Throwable t) {
			//ignore
		}
	}

	/**
	 * Reuses one client per timeout pair: (3000, 5000) gives key "3000#5000", and a later call
	 * with the same values gets the same object back.
	 */
	public static  RestTemplate getINSTANCE(int connentTimeout, int readTimeout) {
		String key = connentTimeout + "#" + readTimeout;
		MappClient instance = clientMap.get(key);
		if (instance == null) {
			SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
			requestFactory.setConnectTimeout(connentTimeout);
			requestFactory.setReadTimeout(readTimeout);
			instance = new MappClient(requestFactory);
			clientMap.put(key, instance);
		}
		return instance;
	}


	/**
	 * Uses the pooled Apache HttpClient factory when it builds; if that returns null,
	 * RestTemplate's default factory stays in place.
	 */
	public MappClient(){
		super();
		HttpComponentsClientHttpRequestFactory requestFactory = clientHttpRequestFactory();
		if(requestFactory != null){
			this.setRequestFactory(requestFactory);
		}
		List<HttpMessageConverter<?>> convertList = this.getMessageConverters();
		// The string and FastJson converters go before RestTemplate's defaults; RestTemplate uses
		// the first converter that accepts a type, so these take priority.
		List<HttpMessageConverter<?>> newConverts = new ArrayList<HttpMessageConverter<?>>();
		CommonStringHttpMessageConverter commonStringHttpMessageConverter = new CommonStringHttpMessageConverter();

		FastJsonMessageConverter fastJsonHttpMessageConverter = new FastJsonMessageConverter();
		fastJsonHttpMessageConverter.init();
		newConverts.add(commonStringHttpMessageConverter);
		newConverts.add(fastJsonHttpMessageConverter);
		for(HttpMessageConverter<?> convert:convertList){
			newConverts.add(convert);
		}
		this.setMessageConverters(newConverts);
	}

	/**
	 * Builds a pooled Apache client with the default SSL context and hostname verifier,
	 * registering both http and https.
	 */
	private HttpComponentsClientHttpRequestFactory clientHttpRequestFactory() {
		try {
			HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
			SSLContext sslContext = SSLContexts.createDefault();
			httpClientBuilder.setSSLContext(sslContext);
			// Create an SSL Socket Factory to use the SSLContext with the
			// default trust material and default hostname verifier.
			HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);

			Registry<ConnectionSocketFactory> socketFactoryRegistry =
					RegistryBuilder.<ConnectionSocketFactory>create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.register("https", sslConnectionSocketFactory)
							.build();
			PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
			// The per-route limit equals the total, so a single target service can use the whole
			// pool.
			poolingHttpClientConnectionManager.setMaxTotal(1000);
			poolingHttpClientConnectionManager.setDefaultMaxPerRoute(1000);
			httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);
			// Retries up to 3 times even when the request was already sent, so a POST may reach
			// the server more than once.
			httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(3, true));
			httpClientBuilder.addInterceptorFirst(new MCLHttpRequestInterceptor()).addInterceptorLast(new MCLHttpResponseInterceptor());
			CloseableHttpClient httpClient = httpClientBuilder.build();
			HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
			clientHttpRequestFactory.setConnectTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
			clientHttpRequestFactory.setReadTimeout(MappConst.HTTP_READ_TIMEOUT);
			// The wait for a pooled connection is bounded by the connect timeout value.
			clientHttpRequestFactory.setConnectionRequestTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
			return clientHttpRequestFactory;
		} catch (Exception e) {
			// On any failure the stack trace is printed and null is returned, which the
			// constructor treats as "keep the default factory".
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Used only by doGet and doPost when useTemplateMethod is false and no tsf client takes the
	 * call.
	 */
	final HttpClientUtil client = HttpClientUtil.getDefaultInstance();

	@Override
	public String doGet(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT, "application/json");
		// The second put replaces the first under the same key, so the Accept actually sent is
		// "application/json;charset=UTF-8"; the other overloads below do the same.
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return this.doGet(url, headers, null);
	}

	@Override
	public String doGet(String url, Map<String, Object> params) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT, "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return this.doGet(url, headers, params);
	}

	@Override
	public String doGet(String url, Map<String, String> headers,
						Map<String, Object> params) {
		// The property defaults to "true", so an injected tsf client wins unless
		// enableTsfRestTemplate is set to something else.
		if(null != tsfRestTemplate && "true".equals(System.getProperty(TSFTEMPLATE_KEY, "true")) ){
			return tsfRestTemplate.doGet(url, headers, params);
		}
		// In template mode only the rewritten URL reaches getForObject; the headers and params
		// maps are not passed on.
		if(useTemplateMethod){
			return getForObject(getMappUrl(url),String.class);
		}
		Map<String, String> traces = getTraceHeaders();
		// Trace headers are written into the caller's map, so headers must be non-null and
		// mutable; the one- and two-argument overloads supply a fresh HashMap.
		headers.putAll(traces);
		return client.doGet(getMappUrl(url), headers, params);
	}

	@Override
	public String doPost(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT, "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return this.doPost(url, headers, null);
	}

	@Override
	public String doPost(String url, Map<String, Object> params) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT, "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return this.doPost(url, headers, params);
	}

	@Override
	public String doPost(String url, Map<String, String> headers,
						 Map<String, Object> params) {
		if(null != tsfRestTemplate && "true".equals(System.getProperty(TSFTEMPLATE_KEY, "true")) ){
			return tsfRestTemplate.doPost(url, headers, params);
		}
		if(useTemplateMethod){
			// Here params become the request body, written by the message converters; the headers
			// map is not passed on.
			return postForObject(getMappUrl(url),params,String.class);
		}
		Map<String, String> traces = getTraceHeaders();
		headers.putAll(traces);
		return client.doPost(getMappUrl(url), headers, params);
	}

	@Override
	public <T> T execute(String url, final HttpMethod method,
						 final RequestCallback requestCallback,
						 final ResponseExtractor<T> responseExtractor,Object... urlVariables)
			throws RestClientException {
		// The URL is rewritten before template expansion, so URI variables are filled into the
		// resolved address.
		final String mappUrl = getMappUrl(url);
		UriTemplateHandler heander = this.getUriTemplateHandler();
		final URI expanded = heander.expand(mappUrl, urlVariables);

		// Only exceptions from the call itself are caught; errors from getMappUrl or expand above
		// propagate.
		try{
			// Hystrix wrapping applies only to this varargs overload; the Map overload below
			// always calls doExecute directly.
			if (isHystrix) {
				if (LOG.isInfoEnabled())
					LOG.info("call remote url address ["+url+"]");
				// The raw url is the group key and the method name the command key, so each URL
				// forms its own group while all share the MappClientPool thread pool.
				HystrixCommand<T> command = new HystrixCommand<T>(setter(url, method.name())) {
					@Override
					protected T run() throws Exception {
						try{
							return doExecute(expanded, method, requestCallback, responseExtractor);
						}catch(Throwable t){
							// Exceptions from the call reach Hystrix, which then runs getFallback.
							throw (Exception)t;
						}
					}

					@Override
					protected T getFallback() {
						if (LOG.isWarnEnabled())
							LOG.warn("call remote url address hystrix abort ["+url+"]");
						// A failed, timed-out or rejected run ends here, so in Hystrix mode the
						// caller gets null instead of an exception.
						return null;
					}
				};
				return command.execute();
			} else {
				return doExecute(expanded, method, requestCallback, responseExtractor);
			}
		}catch(IllegalArgumentException e){
			// This message comes from a URL that stayed relative because getMappUrl found no host
			// for it; such calls log and yield null, while other argument errors propagate.
			if ("URI is not absolute".equalsIgnoreCase(e.getMessage())) {
				if (LOG.isErrorEnabled())
					LOG.error("URI is not absolute "+url);
				return null;
			}
			throw e;
		}
	}
	/**
	 * 配置Hystrix
	 */
	private static HystrixCommand.Setter setter(String groupName, String commandName) {
		String key = groupName + commandName;
		if (CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
		HystrixCommand.Setter setter = HystrixCommand.Setter
				.withGroupKey(HystrixCommandGroupKey.Factory.asKey(groupName))
				.andCommandKey(HystrixCommandKey.Factory.asKey(commandName))	//name for command property
				.andThreadPoolKey(HystrixThreadPoolKey.Factory.asKey("MappClientPool"))
				.andCommandPropertiesDefaults( 								//定制熔断器参数
						HystrixCommandProperties.Setter().withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD))
				.andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter().withCoreSize(HYSTRIX_CORE_SIZE)
						.withKeepAliveTimeMinutes(HYSTRIX_KEEPALIVE_TIMEMINUTES));
		CACHE.put(key, setter);
		return setter;
	}


	@Override
	public <T> T execute(String url, final HttpMethod method,
						 final RequestCallback requestCallback,
						 final ResponseExtractor<T> responseExtractor, Map<String, ?> urlVariables)
			throws RestClientException {
		final UriTemplateHandler heander = this.getUriTemplateHandler();
		// Unlike the varargs overload, this one never uses Hystrix.
		final URI expanded = heander.expand(getMappUrl(url), urlVariables);
		try{
			return doExecute(expanded, method, requestCallback, responseExtractor);
		}catch(IllegalArgumentException e){
			if ("URI is not absolute".equalsIgnoreCase(e.getMessage())) {
				if (LOG.isErrorEnabled())
					LOG.error("URI is not absolute "+url);
				return null;
			}
			throw e;
		}
	}

	@Override
	protected ClientHttpRequest createRequest(URI url, HttpMethod method) throws IOException {
		// doExecute calls this for every RestTemplate request, so all template-based calls carry
		// these headers.
		ClientHttpRequest request = super.createRequest(url, method);
		HttpHeaders headers = request.getHeaders();

		Map<String, String> traces = getTraceHeaders();
		for(Map.Entry<String, String> entry:traces.entrySet()){
			// set replaces any value already present for the key.
			headers.set(entry.getKey(), entry.getValue());
		}

		Map<String, String> authHeaderMap = getAuthHeaders();
		// The auth token is read from server properties on each request; when the property is
		// missing the value is null.
		for(Map.Entry<String, String> entry:authHeaderMap.entrySet()){
			headers.set(entry.getKey(), entry.getValue());
		}

		// Current epoch millis wrapped in fixed text: millis 42 would give "Tim42ct".
		String currentMills = "Tim" + System.currentTimeMillis() + "ct";
		headers.set("mapp_send_mills", currentMills);
        String clientIp = TokenHolder.INSTANCE.getClientIP();
        if (!StringUtils.isEmpty(clientIp)) {
            headers.set("client_ip", clientIp);
        }
        //传递orgCode
        String orgCode = TokenHolder.INSTANCE.getOrgCode();
        if (!StringUtils.isEmpty(orgCode)) {
			// Only the first Cookie header is read, and the result replaces all Cookie values:
			// cookie "a=1" with orgCode "X" becomes "a=1;orgCode=X".
			String cookies = headers.getFirst("Cookie");
			if (StringUtil.isNotEmpty(cookies)) {
				cookies += ";orgCode=" + orgCode;
			} else {
				cookies = "orgCode=" + orgCode;
			}
			headers.set("Cookie", cookies);
        }
		return request;
	}
	/**
	 * 根据URL解析注册的虚拟地址信息
	 */
	public final static String parseVipAddress(String url){
		String path = url.toLowerCase();;
		// The cloud and bytetcc checks run on the original string, not the lower-cased one.
		if(url.indexOf(CLOUD_PREFIX) != -1)
			return null;
		//柔性事务的独立URL
		if(url.indexOf(BYTETCC_PREFIX) != -1)
			return null;


		if(path.startsWith("http://")){
			path = path.substring("http://".length());
		}else if(path.startsWith("https://")){
			path = path.substring("https://".length());
		}
		int index = path.indexOf("/mapp/");
		if(index == -1)
			return null;
		String s1 = path.substring(0, index);
		int i = s1.lastIndexOf("/");
		if(i == -1)
			return null;
		s1 = s1.substring(i);
		String s2 = path.substring(index+"/mapp/".length(), path.length());
		i = s2.indexOf("/");
		// A URL ending right after the service name, with no further slash, also yields null.
		if(i == -1)
			return null;
		s2 = s2.substring(0, i);
		path = s1+"/mapp/"+s2;
		// The match is case-sensitive against the original URL, so a path found only after
		// lower-casing gives null.
		i  = url.indexOf(path);
		if(i == -1){
			return null;
		}
		return path;
	}

	/**
	 * 校验URL信息 ，把URL转换成微服务URL
	 */
	public final static String getMappUrl(String url){
		// path is a lower-cased copy of the URL as passed in, taken before any query text is
		// appended, and drives scheme detection and service matching.
		String path = url.toLowerCase();
		if(url.indexOf(CLOUD_PREFIX)!=-1){
			return url;
		}
		boolean noQuery = url.indexOf("?") == -1;
		String token = TokenHolder.INSTANCE.getToken();
		if(token==null){
			token = "null";
		}
		if(noQuery){
			url = url+"?ecp_token="+token;
		}else{
			url = url+"&ecp_token="+token;
		}
		url = url+"&ecp.mapp=true";
		// Bytetcc URLs get the token and flag but no XID and no host rewrite.
		if(url.indexOf(BYTETCC_PREFIX) != -1)
			return url;
		//seata方式传递参数
		url = getSeataUrl(url);

		String prefix = null;;
		if(path.startsWith("http://")){
			path = path.substring("http://".length());
			prefix = "http://";
		}else if(path.startsWith("https://")){
			path = path.substring("https://".length());
			prefix="https://";
		}else if(MappConst.getHttpsPort() > 0){
			prefix="https://";
		}else{
			prefix = "http://";
		}
		// Every early return below gives the URL with token, flag and XID added but the host
		// unchanged.
		int index = path.indexOf("/mapp/");
		if(index == -1)
			return url;
		String s1 = path.substring(0, index);
		int i= s1.lastIndexOf("/");
		if(i == -1)
			return url;
		s1 = s1.substring(i);
		String s2 = path.substring(index+"/mapp/".length(), path.length());
		i = s2.indexOf("/");
		if(i == -1)
			return url;
		s2 = s2.substring(0, i);
		path = s1+"/mapp/"+s2;
		i = url.indexOf(path);
		if(i==-1){
			return url;
		}

		// The lookup uses the vip path, the gray config for it and the caller's orgCode; null
		// means no instance is known and the URL is left as is.
		ServerInfo serverInfo = Mapp.INSTANCE.getServerInfo(path, ConfigClient.getGrayConfig(path), TokenHolder.INSTANCE.getOrgCode());
		if(serverInfo == null){
			return url;
		}
		StringBuilder sb = new StringBuilder(prefix);
		// The query is cut off before the colon test, so a ":" inside it cannot count as a port
		// separator.
		i = url.indexOf("?");
		String query = "";
		if(i > 0){
			query = url.substring(i);
			url = url.substring(0,i);
		}

		String contextPath = serverInfo.getContextPath();
		if(StringUtils.isEmpty(contextPath)){
			contextPath = "/";
		}
		// Any URL with a colon, such as one with a scheme, takes this branch and keeps only its
		// path; a colon-free relative URL like "/ctx/mapp/order/list" goes to the else branch and
		// is appended whole.
		if(url.lastIndexOf(":") > 0){
			// the path after the authority (scheme://host[:port], or host:port)
			int authority = url.indexOf("://");
			String uri = url.substring(authority < 0 ? 0 : authority + 3);
			uri = uri.substring(uri.indexOf("/"));
			// A YGCLOUD_SERVICE entry for the vip path replaces the registered address and skips
			// the context path.
			if(EcpMappConst.YGCLOUD_SERVICE.containsKey(path)){
				sb.append(EcpMappConst.YGCLOUD_SERVICE.get(path)).append(uri).append(query);
			}else{
				sb.append(serverInfo.getIpAddress()).append(":").append(serverInfo.getPort());
				// The context path is inserted only when it is not "/" and the path does not
				// already start with it.
				if(!"/".equals(contextPath) && !uri.startsWith(contextPath)){
					sb.append(contextPath);
				}
				sb.append(uri).append(query);
			}
		}else{
			if(EcpMappConst.YGCLOUD_SERVICE.containsKey(path)){
				sb.append(EcpMappConst.YGCLOUD_SERVICE.get(path)).append(url).append(query);
			}else{
				sb.append(serverInfo.getIpAddress()).append(":").append(serverInfo.getPort());
				if(!"/".equals(contextPath) && !url.startsWith(contextPath)){
					sb.append(contextPath);
				}
				sb.append(url).append(query);
			}
		}
		return sb.toString();
	}

	//如果有seata的XID
	private static String getSeataUrl(String url){
		try {
			// RootContext.getXID is invoked reflectively as a static method; a non-null XID is
			// joined with "&" because getMappUrl has already started a query.
			if (clazz != null) {
				Method m = ClassUtil.getMethod(clazz, "getXID");
				Object o = m.invoke(null);
				if (o != null) {
					String xid = o.toString();
					url += "&SEATA_XID="+xid;
				}
			}
			return url;
		} catch (Throwable e) {
			// Any reflection failure leaves the URL unchanged.
			return url;
		}
	}


	/**
	 * 获取追踪信息
	 */
	private static Map<String, String> getTraceHeaders(){
		// Missing values are sent as the text "null" rather than left out; only mappVip, mappIp
		// and mappPort are skipped when null or empty.
		Map<String, String> traceMap = new HashMap<String, String>();
		try{
			String tid = TraceHolder.INSTANCE.getTid();
			if(tid==null){
				tid = "null";
			}
			traceMap.put("trice_tid", tid);

			String pid = TraceHolder.INSTANCE.getId();
			if(pid==null){
				pid = "null";
			}
			traceMap.put("trice_pid", pid);

			String username = TraceHolder.INSTANCE.getUsername();
			if(username==null){
				username = "null";
			}
			traceMap.put("trice_userName", username);

			String vip = ServerProps.getProperty("server.vipaddress");
			if(vip == null){
				vip = "null";
			}
			// The source vip, mappVip and register URL are URL-encoded in UTF-8; the other values
			// are sent raw.
			traceMap.put("trice_sourceVip", URLEncoder.encode(vip, "UTF-8"));

			String ip = AddressUtil.getHostIP();
			if(ip == null){
				ip = "null";
			}
			traceMap.put("trice_sourceIp", ip);

			traceMap.put(
					"trice_soucePort",
					String.valueOf(MappConst.getServerPort()));

			String mappVip = TraceHolder.INSTANCE.getMappVIP();
			if(mappVip != null && mappVip.length() > 0){
				traceMap.put("mappVip", URLEncoder.encode(mappVip, "UTF-8"));
			}
			String mappIp = TraceHolder.INSTANCE.getMappIP();
			if(mappIp != null && mappIp.length() > 0){
				traceMap.put("mappIp", mappIp);
			}
			String mappPort = TraceHolder.INSTANCE.getMappPort();
			if(mappPort != null && mappPort.length() > 0){
				traceMap.put("mappPort", mappPort);
			}

			String registerUrl = System.getProperty("mapp.serviceRegisterUrl");
			if(registerUrl == null){
				registerUrl  = "null";
			}
			traceMap.put("trice_registerUrl", URLEncoder.encode(registerUrl, "UTF-8"));
			return traceMap;
		}catch(Throwable e){
			// If anything throws, the entries gathered so far are returned, so callers may receive
			// a partial map.
			return traceMap;
		}
	}

	private static Map<String,String> getAuthHeaders(){
		Map<String,String> authHeaderMap = new HashMap<String,String>();
		String token = ServerProps.getProperty("mapp.auth.consumer.token");
		authHeaderMap.put("auth_token",token);
		return authHeaderMap;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		try{
			List<ClientHttpRequestInterceptor> interceptors = null;
			// The interceptor is added to this bean and to the shared INSTANCE, so calls through
			// either run it; errors are swallowed.
			if(beanFactory.containsBean("compensableRequestInterceptor")){
				Object obj = beanFactory.getBean("compensableRequestInterceptor");
				if(obj != null && obj instanceof ClientHttpRequestInterceptor){
					interceptors = new ArrayList<ClientHttpRequestInterceptor>();
					interceptors.add((ClientHttpRequestInterceptor)obj);
					super.getInterceptors().addAll(interceptors);
					// Each call appends again, so calling this more than once registers the
					// interceptor more than once.
					INSTANCE.getInterceptors().addAll(interceptors);
				}
			}
		}catch(Throwable e){
			//ignore
		}
	}

	/**
	 * Switches doGet and doPost from HttpClientUtil to the RestTemplate template methods; the flag
	 * is read on each call.
	 */
	public void setUseTemplateMethod(boolean useTemplateMethod) {
		this.useTemplateMethod = useTemplateMethod;
	}

	/**
	 * Defaults to false, so the HttpClientUtil path is used until this is set.
	 */
	private boolean useTemplateMethod = false;
}
