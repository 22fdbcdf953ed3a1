/*
 * Extends Spring's RestTemplate so that each outgoing call first passes through getMappUrl. That
 * method appends the token and mapp flag (plus a Seata transaction id when present) to the URL.
 * When the URL holds a /mapp/ segment it also swaps the host for an instance resolved through
 * Mapp. The doGet/doPost methods add trace headers themselves and send through HttpClientUtil. The
 * execute overloads and createRequest go through RestTemplate, and createRequest attaches the same
 * trace headers. Settings read once in the static block decide whether the varargs execute runs
 * inside a Hystrix command. setBeanFactory installs an optional interceptor on both this bean and
 * the shared INSTANCE.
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
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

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
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriTemplateHandler;

public class MappBigDataClient extends RestTemplate implements HttpClient, BeanFactoryAware{
	
    private static final Logger LOG = LoggerFactory.getLogger(MappBigDataClient.class);
    
    /**
     * Built during class initialisation, before the static block below runs; its constructor only
     * builds the request factory, so it does not depend on the Hystrix settings or CACHE.
     */
    public static final MappBigDataClient INSTANCE = new MappBigDataClient();
    /**
     * URLs containing this path keep the token parameters but skip the Seata id and host rewriting
     * in getMappUrl.
     */
    private static final String BYTETCC_PREFIX = "/org/bytesoft/bytetcc";
	/**
	 * getMappUrl returns any URL containing this text unchanged, without even adding the token;
	 * the check is case-sensitive.
	 */
	private static final String CLOUD_PREFIX = ".ygcloud.com";
	static final String HEADER_ACCEPT = "Accept";
	static final String HEADER_CONTENT_TYPE = "Content-type";
	/**
	 * Holds the Seata RootContext class if it is on the classpath; it stays null otherwise, and
	 * getSeataUrl then adds nothing.
	 */
	private static Class<?> clazz = null;
	private static Integer HYSTRIX_CORE_SIZE = 10;
	private static Integer HYSTRIX_KEEPALIVE_TIMEMINUTES = 1;
	
	/**
	 * Hystrix setters keyed by the original url concatenated with the HTTP method name, so each
	 * distinct URL string gets its own command group.
	 */
	private static final Map<String,HystrixCommand.Setter> CACHE = new ConcurrentHashMap<String,HystrixCommand.Setter>();
	private static boolean isHystrix = false;
	/**
	 * Used by every doGet/doPost overload; those calls bypass RestTemplate, its request factory
	 * and any interceptors set in setBeanFactory.
	 */
	final HttpClientUtil client = HttpClientUtil.getDefaultInstance();
	static {
		try {
			// A missing Seata class is swallowed here, which leaves clazz null.
			clazz = ClassUtil.getClass("io.seata.core.context.RootContext");
		}catch(Exception e) {}
		
		String clientHystrix = System.getProperty("client.hystrix", "false");
		// The property names are read exactly as spelled; when a property is absent, the defaults
		// 10 threads and 1 minute are used.
		String coreSize = System.getProperty("hrstrix.core.size","10");
		String timeMinutes = System.getProperty("hrstrix.keepalive.timeminutes","1");
		try {
			HYSTRIX_CORE_SIZE = Integer.parseInt(coreSize);
			HYSTRIX_KEEPALIVE_TIMEMINUTES = Integer.parseInt(timeMinutes);
			// Assigned after both parses, so a non-numeric core size or keep-alive leaves Hystrix
			// off even when client.hystrix is true; a bad keep-alive value still leaves an already
			// parsed core size in place.
			isHystrix = "true".equals(clientHystrix);
		}catch(Throwable t) {
			
		}
	}
    
	public MappBigDataClient() {
		HttpComponentsClientHttpRequestFactory requestFactory = clientHttpRequestFactory();

		// A null factory means building the pooled client failed; RestTemplate's default factory
		// then stays in place.
		if (requestFactory != null) {
			super.setRequestFactory(requestFactory);
		}
	}

	private HttpComponentsClientHttpRequestFactory clientHttpRequestFactory() {
		try {

			// 设置请求访问自定义配置
			HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

			// 设置支持https
			SSLContext sslContext = SSLContexts.createDefault();
			// The builder's SSL context is overridden in effect by the registry below, because a
			// builder that is given a connection manager uses that manager's socket factories.
			httpClientBuilder.setSSLContext(sslContext);
			HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();
			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(
					sslContext, hostnameVerifier);

			// 设置访问协议
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
					.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory())
					.register("https", sslConnectionSocketFactory).build();

			// 创建httpclient管理类
			PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(
					socketFactoryRegistry);
			// 连接池中最大连接数
			poolingHttpClientConnectionManager.setMaxTotal(20);
			// 同路由并发数
			poolingHttpClientConnectionManager.setDefaultMaxPerRoute(20);

			// 连接管理
			httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);

			// 重连机制，异常时重试
			httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(3, true));

			// httpclient 初始化
			CloseableHttpClient httpClient = httpClientBuilder.build();
			
			HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(
					httpClient);
			clientHttpRequestFactory.setConnectTimeout(5000);// 连接建立时间
			// The read timeout is 3600000 ms, so a response may take up to one hour, while
			// connecting and waiting for a pooled connection each give up after 5 seconds.
			clientHttpRequestFactory.setReadTimeout(3600000);// 访问时间
			clientHttpRequestFactory.setConnectionRequestTimeout(5000);// httpClient对请求的连接时间
			return clientHttpRequestFactory;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String doGet(String url){
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT,  "application/json");
		// Both puts use the same key, so the Accept header ends up as the charset-qualified value.
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return doGet(url, headers, null);
	}

	/**
	 * httpget访问
	 * @param url
	 * @param args
	 * @return
	 */
	public String doGet(String url, Map<String, Object> args) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT,  "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return doGet(url, headers, args);
	}

	/**
	 * 带请求头的访问方式
	 * @param url 
	 * @param headers 请求头数据
	 * @param args
	 * @return
	 */
	public String doGet(String url, Map<String, String> headers, Map<String, Object> args) {
		Map<String, String> traces = getTraceHeaders();
		// Writes into the caller's map, so trace entries replace caller headers of the same name;
		// a null headers map throws here.
		headers.putAll(traces);
		// The URL is rewritten only now, after the headers are ready; args are passed on as given.
		return client.doGet(getMappUrl(url), headers,  args);
	}

	/**
	 * 发起post请求
	 * @param url
	 * @return
	 */
	public String doPost(String url) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT,  "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return doPost(url, headers, null);
	}

	/**
	 * 发起post请求
	 * @param url
	 * @param args
	 * @return
	 */
	public String doPost(String url, Map<String, Object> args) {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(HEADER_ACCEPT,  "application/json");
		headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
		return doPost(url, headers, args);
	}

	/**
	 * 带请求头的访问方式
	 * @param url 
	 * @param headers 请求头数据
	 * @param args
	 * @return
	 */
	public String doPost(String url, Map<String, String> headers, Map<String, Object> args){
		Map<String, String> traces = getTraceHeaders();
		// Same merge as in doGet: the caller's map is changed in place and must not be null.
		headers.putAll(traces);
		return client.doPost(getMappUrl(url),headers, args);
	}

	public <T> T execute(String url, HttpMethod method, RequestCallback requestCallback,
			ResponseExtractor<T> responseExtractor, Object... urlVariables) throws RestClientException {
    	// The URL is rewritten before template expansion, so the token and flag parameters also
    	// pass through the UriTemplateHandler.
    	String mappUrl = getMappUrl(url);
        UriTemplateHandler heander = getUriTemplateHandler();
        // Expansion sits outside the try, so an IllegalArgumentException raised here reaches the
        // caller.
        final URI expanded = heander.expand(mappUrl, urlVariables);
        try
        {
        	if(isHystrix) {
				if (LOG.isInfoEnabled()) {
					LOG.info("call remote url address [" + url +"]");
				}
                // The group key is the caller's url, not mappUrl, and all commands share one
                // thread pool whose size comes from the static block.
                HystrixCommand<T> command = new HystrixCommand<T>(setter(url, method.name()))
                {
                    @Override
                    protected T run()
                        throws Exception
                    {
                        // doExecute calls createRequest, which attaches the trace headers; note
                        // those thread-local values are read on the Hystrix pool thread, not the
                        // caller's.
                        return MappBigDataClient.this.doExecute(expanded, method, requestCallback, responseExtractor);
                    }
    
                    @Override
                    protected T getFallback()
                    {
	    				if (LOG.isWarnEnabled()) {
	    					LOG.warn("call remote url address hystrix abort [" + url +"]");
	    				}
                        // Any failure, timeout or rejection in run ends here, so in Hystrix mode
                        // the caller gets null instead of an exception.
                        return null;
                    }
                };
                return command.execute();
        	}else {
                return doExecute(expanded, method, requestCallback, responseExtractor);
        	}
        }
        catch(IllegalArgumentException e)
        {
            // The relative-URI case applies mainly to the direct branch, because in Hystrix mode
            // exceptions from run go to getFallback; a relative URL, for example one left
            // unchanged by getMappUrl, yields null here.
            if("URI is not absolute".equalsIgnoreCase(e.getMessage()))
            {
                if(LOG.isErrorEnabled()) {
                	LOG.error("URI is not absolute " + mappUrl);
                }
                return null;
            } else
            {
                throw e;
            }
        }
    }
	
	
	
	private static HystrixCommand.Setter setter(String groupName, String commandName) {
		String key = groupName+commandName;
		// Check-then-put without a lock: two threads may each build an equal setter, and the last
		// put wins; either one works.
		if(CACHE.containsKey(key)) {
			return CACHE.get(key);
		}
           HystrixCommand.Setter setter=  HystrixCommand.Setter
                .withGroupKey(HystrixCommandGroupKey.Factory.asKey(groupName))
                .andCommandKey(HystrixCommandKey.Factory.asKey(commandName))
                .andThreadPoolKey(HystrixThreadPoolKey.Factory.asKey("MappBigDataClientPool"))
                .andCommandPropertiesDefaults(HystrixCommandProperties.Setter()
                    .withExecutionIsolationStrategy(HystrixCommandProperties.ExecutionIsolationStrategy.THREAD))
                .andThreadPoolPropertiesDefaults(HystrixThreadPoolProperties.Setter()
                    .withCoreSize(HYSTRIX_CORE_SIZE)
                    .withKeepAliveTimeMinutes(HYSTRIX_KEEPALIVE_TIMEMINUTES));
           CACHE.put(key, setter);
           return setter;
    }
	
    /**
     * This map-variables overload never uses Hystrix, whatever isHystrix says.
     */
    public <T> T execute(String url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor, Map<String, ?> urlVariables)
        throws RestClientException
    {
        UriTemplateHandler heander = getUriTemplateHandler();
        URI expanded = heander.expand(getMappUrl(url), urlVariables);
        try
        {
            return doExecute(expanded, method, requestCallback, responseExtractor);
        }
        catch(IllegalArgumentException e)
        {
            if("URI is not absolute".equalsIgnoreCase(e.getMessage()))
            {
                if(LOG.isErrorEnabled())
                    LOG.error("URI is not absolute " + url);
                return null;
            } else
            {
                throw e;
            }
        }
    }
	
	@Override
	protected ClientHttpRequest createRequest(URI url, HttpMethod method) throws IOException {
		ClientHttpRequest request = super.createRequest(url, method);
		

		HttpHeaders headers = request.getHeaders();
		Map<String, String> traces = getTraceHeaders();
		if(traces!=null&&traces.size()>0){
			for ( Map.Entry<String, String> entry :traces.entrySet()) {
				// set replaces any header of the same name already on the request, so trace values
				// win over the ones a callback put there earlier.
				headers.set(entry.getKey(), entry.getValue());
			}
		}
		return request;
	}
    
   public static final String getMappUrl(String url){
	   // The lowercased copy is taken before any parameters are appended, so later path matching
	   // ignores case and the added query text.
	   String path  = url.toLowerCase();
	   if(url.indexOf(CLOUD_PREFIX)!=-1){
		   return url;
	   }
	   boolean noQuery = url.indexOf("?") ==-1 ? true:false;
	   String token = TokenHolder.INSTANCE.getToken();
	   // A missing token is sent as the literal text null, so the parameter is always present.
	   if(token==null){
		   token = "null";
	   }
	   if(noQuery){
		   url+="?ecp_token="+token;
	   }else{
		   url+="&ecp_token="+token;
	   }
	   // Always joined with &, which is safe because the line above guarantees the URL already has
	   // a query part.
	   url+="&ecp.mapp=true";
	   if(url.indexOf(BYTETCC_PREFIX)!=-1){
		   return url;
	   }
       url = getSeataUrl(url);
	   String prefix = null;
	   // With no scheme, https is chosen whenever MappConst reports a positive https port.
	   if(path.startsWith("http://")){
		   path = path.substring("http://".length());
		   prefix = "http://";
	   }else if(path.startsWith("https://")){
		   path = path.substring("https://".length());
		   prefix = "https://";
	   }else{
		   if(MappConst.getHttpsPort()>0){
			   prefix = "https://";
		   }else{
			   prefix = "http://";
		   }
	   }
	   
	   int index = path.indexOf("/mapp/");
	   if(index==-1){
		   return url;
	   }
	   String s1 = path.substring(0, index);
	   int i = s1.lastIndexOf("/");
	   if(i==-1){
		   return url;
	   }
	   s1 = s1.substring(i);
	   String s2 = path.substring(index+"/mapp/".length(), path.length());
	   i = s2.indexOf("/");
	   if(i==-1){
		   return url;
	   }
	   s2 = s2.substring(0, i);
	   path = s1+"/mapp/"+s2;
	   // path is lowercase but url keeps its case, so uppercase letters in these segments make
	   // this search fail and the URL goes out unchanged.
	   i = url.indexOf(path);
	   if(i==-1){
		   return url;
	   }
	   // path, its gray config and the org code together pick the instance; if none is found, the
	   // token-tagged URL is used as is.
	   ServerInfo serverInfo = Mapp.INSTANCE.getServerInfo(path, ConfigClient.getGrayConfig(path), TokenHolder.INSTANCE.getOrgCode());
	   if(serverInfo==null){
		   return url;
	   }
	   StringBuilder sb = new StringBuilder(prefix);
		// 用服务实例地址替换原地址，保留请求路径和参数
		String query = "";
		i = url.indexOf("?");
		if(i>0){
			// The query here already includes the appended ecp_token, ecp.mapp and any SEATA_XID
			// parameters; it is split off so that the host part can be rebuilt.
			query = url.substring(i);
			url = url.substring(0,i);
		}
		String contextPath = serverInfo.getContextPath();

			// The path after the authority (scheme://host[:port], or host:port) is kept as the
			// request path; the host and port are replaced below.
			if(url.lastIndexOf(":") > 0){
				int authority = url.indexOf("://");
				String uri = url.substring(authority < 0 ? 0 : authority + 3);
				// A slash is always found because url contains path, which starts with one; for
				// the example above uri becomes /ctx/mapp/order/api/list, giving prefix + ip:port
				// + contextPath + uri + query.
				uri = uri.substring(uri.indexOf("/"));
				if(EcpMappConst.YGCLOUD_SERVICE.containsKey(path)){
					// A configured cloud service address for this path replaces both the instance
					// address and its context path.
					sb.append(EcpMappConst.YGCLOUD_SERVICE.get(path)).append(uri).append(query);
				}else{
					sb.append(serverInfo.getIpAddress()).append(":").append(serverInfo.getPort());
					if(!"/".equals(contextPath)){
						sb.append(contextPath);
					}
					sb.append(uri).append(query);
				}
			}else{
				// With no colon, the URL is treated as a bare path such as /ctx/mapp/order/x, and
				// the whole of it is appended after the new host.
				if(EcpMappConst.YGCLOUD_SERVICE.containsKey(path)){
					sb.append(EcpMappConst.YGCLOUD_SERVICE.get(path)).append(url).append(query);
				}else{
					sb.append(serverInfo.getIpAddress()).append(":").append(serverInfo.getPort());
					if(!"/".equals(contextPath)){
						sb.append(contextPath);
					}
					sb.append(url).append(query);
				}
			}
       return sb.toString();
   }
   
   private static String getSeataUrl(String url)
   {
       String xid;
       try
       {
           if(clazz != null)
           {
               // RootContext.getXID is called reflectively as a static method; a null result means
               // no global transaction, and then nothing is appended.
               Method m = ClassUtil.getMethod(clazz, "getXID", new Class[0]);
               Object o = m.invoke(null, new Object[0]);
               if(o != null)
               {
                   xid = o.toString();
                   // Joined with & because getMappUrl has already added a query part before
                   // calling this method.
                   url += "&SEATA_XID=" + xid;
               }
           }
       }
       catch(Throwable throwable)
       {
       }
       return url;
   }
   
	/**
	 * Fills the headers used by both the doGet/doPost path and createRequest; missing core values
	 * are sent as the literal text null, while the three mapp entries are left out when empty.
	 */
	private static Map<String, String> getTraceHeaders() {

		Map<String, String> traceMap = new HashMap<String, String>();
		try{
			String tid = TraceHolder.INSTANCE.getTid();
			if (tid == null) {
				tid = "null";
			}
			traceMap.put("trice_tid", tid);
			
			String pid = TraceHolder.INSTANCE.getId();
			if (pid == null) {
				pid = "null";
			}
			traceMap.put("trice_pid", pid);
			
			
			String username = TraceHolder.INSTANCE.getUsername();
			if (username == null) {
				username = "null";
			}
			traceMap.put("trice_userName", username);
			
			String vip = ServerProps.getProperty("server.vipaddress");
			if (vip == null) {
				vip = "null";
			}
			// The VIP and register URL are URL-encoded in UTF-8; IP, port and ids are sent as they
			// are.
			traceMap.put("trice_sourceVip", URLEncoder.encode(vip,"UTF-8"));
			
			String ip = AddressUtil.getHostIP();
			if (ip == null) {
				ip = "null";
			}
			traceMap.put("trice_sourceIp", ip);
			traceMap.put("trice_soucePort", String.valueOf(MappConst.getServerPort()));
			
			String mappVip= TraceHolder.INSTANCE.getMappVIP();
			if(mappVip!=null && mappVip.length()>0){
				traceMap.put("mappVip", URLEncoder.encode(mappVip,"UTF-8"));
			}
			
			String mappIp = TraceHolder.INSTANCE.getMappIP();
			if(mappIp!=null && mappIp.length()>0){
				traceMap.put("mappIp", mappIp);
			}
			
			String mappPort = TraceHolder.INSTANCE.getMappPort();
			if(mappPort!=null && mappPort.length()>0){
				traceMap.put("mappPort", mappPort);
			}
			String registerUrl = System.getProperty("mapp.serviceRegisterUrl");
			if (registerUrl == null) {
				registerUrl = "null";
			}
			traceMap.put("trice_registerUrl", URLEncoder.encode(registerUrl,"UTF-8"));
		}catch(Throwable e){}
		return traceMap;
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		try{
			List<ClientHttpRequestInterceptor> interceptors = null;
			if (beanFactory.containsBean("compensableRequestInterceptor")) {
				Object obj = beanFactory.getBean("compensableRequestInterceptor");
				// Only a bean that implements ClientHttpRequestInterceptor is used, and it
				// replaces any interceptors already set.
				if (obj != null && obj instanceof ClientHttpRequestInterceptor) {
					interceptors = new ArrayList<ClientHttpRequestInterceptor>();
					interceptors.add((ClientHttpRequestInterceptor) obj);
					super.setInterceptors(interceptors);
					// Also applied to the shared INSTANCE, so static callers get the interceptor
					// too, but only on RestTemplate calls and not on doGet/doPost.
					MappBigDataClient.INSTANCE.setInterceptors(interceptors);
				}
			}
		}catch(Throwable e){}
	}
}
