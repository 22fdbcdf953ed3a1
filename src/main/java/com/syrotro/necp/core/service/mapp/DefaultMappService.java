/*
 * Sends HTTP GET and POST calls through one static RestTemplate that every instance shares, with
 * optional caching of GET results and list decoding from JSON. Each public call first passes the
 * caller's url to the discovered interceptors. GET variants then look up a key built from a
 * prefix, the response type name, the url with its variables and, in some overloads, the headers.
 * On a miss they call the template and cache any non-null result. List variants fetch the body as
 * a String and parse it with fastjson, and async variants dispatch a synchronous method by name
 * through AsyncUtil on MappService.INSTANCE.
 */
package com.syrotro.necp.core.service.mapp;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.impl.ehcache.EhcacheImpl;
import com.syrotro.ecp.service.tool.AsyncUtil;
import com.syrotro.ecp.service.tool.MappUtil;

import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * <p>Title: DefaultMappService</p>
 * <p>Description: mapp接口默认实现</p>
 *
 */

class DefaultMappService implements MappService, BeanFactoryAware{
	
	private static final Logger LOG = LoggerFactory.getLogger(DefaultMappService.class);
	
	/**
	 * Filled once in the constructor; null is tolerated by execInterceptorList, which then runs no
	 * interceptor.
	 */
	private List<MappServiceInterceptor> mappServiceInterceptorList;
	/**
	 * Static, so replacing it in setBeanFactory changes the template for every instance. The
	 * override logs each expanded URI and turns only an IllegalArgumentException whose message is
	 * "URI is not absolute" (case-insensitive) into a null result; callers treat that like an
	 * empty answer, and nothing is cached for it.
	 */
	private static RestTemplate restTemplate = new RestTemplate() {
		@Override
		protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback,
				ResponseExtractor<T> responseExtractor) throws RestClientException {
			try {
				if (LOG.isInfoEnabled()) {
					LOG.info("call remote url address [" + url + "]");
				}
				return super.doExecute(url, method, requestCallback, responseExtractor);
			} catch (IllegalArgumentException e) {
				if ("URI is not absolute".equalsIgnoreCase(e.getMessage())) {
					if (LOG.isErrorEnabled()) {
						LOG.error("URI is not absolute " + url);
					}
					return null;
				}
				// Any other IllegalArgumentException, or a different message, reaches the caller
				// unchanged.
				throw e;
			}
		}
	};

	static {
		// Runs once at class load, before any constructor, so the pooled factory is in place for
		// the first request.
		restTemplate.setRequestFactory(DefaultMappService.clientHttpRequestFactory());
	}
	public DefaultMappService() {
		// Lookup happens per construction; implementations that appear later are not seen by this
		// instance.
		mappServiceInterceptorList = ClassUtil.findObjectByInterface(MappServiceInterceptor.class);
	}
	
	/**
	 * <p>Description: 返回mapp服务的缓存服务，缓存开关关闭或缓存不是Ehcache实现时返回空</p>
	 *
	 * @return 
	 */
	@SuppressWarnings("unchecked")
	protected ICache<String, Object> getCacheService(){
		//如果缓存开关关闭，返回空
		if("false".equals(System.getProperty("mapp.getRequest.cache", "false"))){
			return null;
		}
		// Reached only when the property is set and differs from "false" exactly, so "FALSE" turns
		// caching on. The property is read on every call, so a change takes effect on the next
		// request. A cache of any other implementation, or null, makes this return null and
		// callers skip caching.
		ICache<String, Object> cache = EcpService.getCacheService("MappService", "Cache");
		if(cache instanceof EhcacheImpl){
			return cache;
		}
		return null;
	}
	
	/**
	 * <p>Description: 返回缓存键</p>
	 *
	 * @param url
	 * @param uriVariables
	 * @return 
	 */
	protected String getMethodKey(String url,Object...uriVariables){
		// A null array and a zero-length array both yield the bare url, so they share one key.
		if(uriVariables == null || uriVariables.length == 0){
			return url;
		}
		// The key is the url followed by each variable as '|', its string length (-1 for null), ':'
		// and its string value. With "/user/{id}" and the Integers 5 and 7 the key is
		// "/user/{id}|1:5|1:7". Without variables the url itself is the key.
		StringBuilder hash = new StringBuilder();
		for(Object obj : uriVariables){
			String value = String.valueOf(obj);
			// The length prefix keeps keys apart when values contain the separators: ["a|1:b"]
			// gives "|5:a|1:b" while ["a","b"] gives "|1:a|1:b". A null gives "|-1:null", distinct
			// from the string "null", which gives "|4:null".
			hash.append('|').append(obj == null ? -1 : value.length()).append(':').append(value);
		}
		return url + hash;
	}
	
	/**
	 * Builds an Apache HttpClient with a connection pool for http and https, one retry and
	 * timeouts from MappConst. Any Throwable is printed and turned into a null return.
	 */
	private static HttpComponentsClientHttpRequestFactory clientHttpRequestFactory() {
		try {
			HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();
			
			SSLConnectionSocketFactory sslConnectionSocketFactory = SSLConnectionSocketFactory.getSocketFactory();

			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
					.register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslConnectionSocketFactory).build();
			PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

			// Total and per-route limits are both 10, so one host can take the whole pool. An
			// eleventh concurrent request waits for a free connection up to the connection-request
			// timeout.
			poolingHttpClientConnectionManager.setMaxTotal(10);// max connection
			poolingHttpClientConnectionManager.setDefaultMaxPerRoute(10);// max per route

			httpClientBuilder.setConnectionManager(poolingHttpClientConnectionManager);

			// set failed retry times
			httpClientBuilder.setRetryHandler(new DefaultHttpRequestRetryHandler(1, true));

			// The retry handler above allows one retry even for requests already sent (second
			// argument true), so a POST can reach the server twice.
			CloseableHttpClient httpClient = httpClientBuilder.build();
			HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);
			clientHttpRequestFactory.setConnectTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
			clientHttpRequestFactory.setReadTimeout(MappConst.HTTP_READ_TIMEOUT);
			// This bounds the wait for a pooled connection and reuses the connect-timeout
			// constant.
			clientHttpRequestFactory.setConnectionRequestTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
			return clientHttpRequestFactory;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public <T> T doGet(String url, Class<T> responseType, Object... urlVariables) {
		// Interceptors run before the cache check, so they also run on cache hits, and they see
		// the url as passed, before any rewriting.
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// The type name is appended so one url fetched as String and as a bean is cached
		// separately, e.g. "/user/{id}|1:5#java.lang.String". Unlike the header overload, this one
		// does not rewrite the url through getMappUrl.
		String key = this.getMethodKey(url, urlVariables) + "#" + responseType.getName();
		if(cache != null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (T) cache.get(key);
		}
		// A null result is not cached, so the next identical call goes to the remote service
		// again.
		T reuslt = restTemplate.getForObject(url,responseType,urlVariables);
		if(cache != null && reuslt != null){
			cache.put(key, reuslt);
		}
		return reuslt;
	}

	@Override
	public <T> T doGet(String url, Map<String, String> headers, Class<T> responseType, Object... uriVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// Headers enter the key through Map.toString, so maps with the same entries but another
		// iteration order give different keys, and null headers give "#null".
		String key = this.getMethodKey(url, uriVariables) + "#" + responseType.getName() + "#" + headers;
		if(cache != null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (T) cache.get(key);
		}
		// Rewriting happens after the lookup, so the key always uses the caller's url.
		url = getMappUrl(url);
		HttpHeaders httpHeaders = new HttpHeaders();
		if (headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				httpHeaders.add(entry.getKey(), entry.getValue());
			}
		}
		// A GET carries only headers; the body is null.
		HttpEntity<Object> requestEntity = new HttpEntity<Object>(null, httpHeaders);
		ResponseEntity<T> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, responseType);
		// Only 200 OK yields a body; a null response or any other status returns null and nothing
		// is cached.
		if (responseEntity != null && HttpStatus.OK == responseEntity.getStatusCode()) {
			T reuslt = responseEntity.getBody();
			if(cache != null && reuslt != null){
				cache.put(key, reuslt);
			}
			return reuslt;
		}
		return null;
	}

	@Override
	public <T> List<T> doGetReturnList(String url, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		// Goes through doGet, so the raw String is cached under the String type name. fastjson
		// then returns null for a null body.
		String json = this.doGet(url, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> List<T> doGetReturnList(String url, Map<String, String> headers, Class<T> responseType, Object... urlVariables) {
		String json = this.doGet(url, headers, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> IAsyncResult<T> doGetAsync(String url, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// The prefix and type come before the url, unlike doGet's url-first key, so async handles
		// and sync values do not collide in the shared cache.
		String key = "async#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables);
		// A cached handle is bound to the callback of the call that made it, so a call with its own
		// callback starts a new one (the invoked doGet still answers from its own cache).
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<T>) cache.get(key);
		}
		// Elements follow the parameter order of doGet(String, Class, Object...), with the
		// variables packed as one element. Any change to that signature must be mirrored here.
		Object[] paramers = new Object[] {url, responseType, urlVariables};
		// Dispatch goes through MappService.INSTANCE, not this, so the work runs on whatever
		// instance the interface holds.
		IAsyncResult<T> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGet", callBack, paramers);
		// The handle itself is cached, not its value, so later calls without a callback receive
		// this same handle.
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> IAsyncResult<T> doGetAsync(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables){
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		String key = "async#" + responseType.getName() + "#" + this.getMethodKey(url, uriVariables) + "#" + headers;
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<T>) cache.get(key);
		}
		// Four elements in the order of the header overload of doGet.
		Object[] paramers = new Object[] { url, headers, responseType, uriVariables };
		IAsyncResult<T> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGet", callBack, paramers);
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// The "asyncList#" prefix keeps list handles apart from single-value handles for the same
		// url and type.
		String key = "asyncList#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables);
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<List<T>>) cache.get(key);
		}
		Object[] paramers = new Object[] {url, responseType, urlVariables};
		// Dispatches to the list variant, which parses the String body into elements of
		// responseType.
		IAsyncResult<List<T>> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGetReturnList", callBack, paramers);
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Map<String, String> headers, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// Same layout as the single-value header overload, with the list prefix.
		String key = "asyncList#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables) + "#" + headers;
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<List<T>>) cache.get(key);
		}
		Object[] paramers = new Object[] { url, headers, responseType, urlVariables };
		IAsyncResult<List<T>> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGetReturnList", callBack, paramers);
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> T doPost(String url, Object request, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		HttpHeaders headers = new HttpHeaders();
		// POST bodies are sent as UTF-8 JSON. No POST variant touches the cache.
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		HttpEntity<Object> entity = new HttpEntity<Object>(request, headers);
		// This overload sends to the url as given; only the header overload rewrites it.
		return restTemplate.postForObject(url, entity, responseType, urlVariables);
	}

	@Override
	public <T> T doPost(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		HttpHeaders httpHeaders = new HttpHeaders();
		// The content type is set before the caller's headers are copied in. HttpHeaders.add
		// appends, so a caller "Content-Type" entry becomes a second value.
		httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);

		if (headers != null && headers.size() > 0) {
			Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				httpHeaders.add(entry.getKey(), entry.getValue());
			}
		}

		HttpEntity<Object> entity = new HttpEntity<Object>(request, httpHeaders);
		// Rewriting happens after interceptors ran with the original url.
		url = getMappUrl(url);
		return restTemplate.postForObject(url, entity, responseType, urlVariables);
	}

	@Override
	public <T> List<T> doPostReturnList(String url, Object request, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		// The body is fetched as a String and parsed into a list; a null body gives null.
		String json = this.doPost(url, request, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> List<T> doPostReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, Object... urlVariables) {
		String json = this.doPost(url, headers, request, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> IAsyncResult<T> doPostAsync(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		Object[] paramers = new Object[] {url, request, responseType, urlVariables};
		// Not cached: each call dispatches a new doPost.
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPost", callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<T> doPostAsync(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		// Interceptors are not called at this point, unlike the overload without headers.
		Object[] paramers = new Object[] {url, headers, request, responseType, urlVariables};
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPost", callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		Object[] paramers = new Object[] {url, request, responseType, urlVariables};
		// Dispatches to doPostReturnList with the same four-element order as doPostAsync.
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPostReturnList", callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Map<String, String> headers, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		Object[] paramers = new Object[] {url, headers, request, responseType, urlVariables};
		// Five elements in the order of the header overload of doPostReturnList.
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPostReturnList", callBack, paramers);
	}

	/**
	 * 当restTemplate为RestTemplate的子类时，通过反射调用其getMappUrl(String)方法获取实际地址；
	 * 无结果或调用失败时返回原地址。
	 */
	protected String getMappUrl(String url) {
		try {
			// The comparison is by exact class name. The template set up above is an anonymous
			// subclass, so it also goes on to the reflective call.
			if (RestTemplate.class.getName().equals(restTemplate.getClass().getName())) {
				return url;
			}
			// Fully qualified because the imported ClassUtil is a different class.
			Object result = com.syrotro.ecp.service.tool.ClassUtil.callMethod(restTemplate, "getMappUrl", new Object[] { url });
			if (result == null) {
				return url;
			}
			return result.toString();
		} catch (Throwable e) {

			// Any failure, including a missing method, falls back to the url as given.
			return url;
		}
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {

		// Any failure here is swallowed and leaves the current template in place.
		try {
			if (beanFactory.containsBean("mappClient")) {
				Object obj = beanFactory.getBean("mappClient");
				// The bean replaces the static template for all instances. It keeps its own
				// request factory, so the pool and timeouts built above and the doExecute override
				// no longer apply.
				if (obj != null && obj instanceof RestTemplate) {
					// Captured before the swap, because after the assignment the field points at
					// the bean, which then receives these interceptors.
					List<ClientHttpRequestInterceptor> interceptors = restTemplate.getInterceptors();
					restTemplate = (RestTemplate) obj;
					restTemplate.getInterceptors().addAll(interceptors);
				}
			}
		} catch (Throwable e) {

		}
	}
	
	/**
	 * <p>Description: 执行调用之前拦截方法，如果需要替换相应的实现，需要实现拦截方法</p>
	 *
	 */
	private void execInterceptorList(String url){
		// Interceptors run in list order. An exception from doBefore propagates and stops the
		// request before any cache or network access.
		if(this.mappServiceInterceptorList != null){
			for(MappServiceInterceptor serviceInterceptor : this.mappServiceInterceptorList){
				serviceInterceptor.doBefore(url);
			}
		}
	}

	@Override
	public <T> T doGet4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		// The key is built from the prefix, the type and the url with its variables;
		// targetJtApplicationName is not part of it.
		String key = "get4Jt#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables);
		if(cache != null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (T) cache.get(key);
		}
		// The url is rewritten for the target application only after the cache lookup.
		url = MappUtil.getMappUrl(url, targetJtApplicationName);
		T reuslt = restTemplate.getForObject(url,responseType,urlVariables);
		if(cache != null && reuslt != null){
			cache.put(key, reuslt);
		}
		return reuslt;
	}

	@Override
	public <T> List<T> doGetReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		// The String body is fetched through doGet4Jt, so it shares that method's cache entry.
		String json = this.doGet4Jt(url, targetJtApplicationName, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}
	
	@Override
	public <T> IAsyncResult<T> doGetAsync4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		String key = "async4Jt#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables);
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<T>) cache.get(key);
		}
		Object[] paramers = new Object[] {url, targetJtApplicationName, responseType, urlVariables};
		// Elements follow doGet4Jt's parameter order: url, target name, type, variables.
		IAsyncResult<T> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGet4Jt", callBack, paramers);
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> IAsyncResult<List<T>> doGetAsyncReturnList4Jt(String url, String targetJtApplicationName, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		ICache<String, Object> cache = this.getCacheService();
		String key = "asyncList4Jt#" + responseType.getName() + "#" + this.getMethodKey(url, urlVariables);
		if(cache != null && callBack == null && cache.containsKey(key)){
			if(LOG.isInfoEnabled()){
				LOG.info("return get request value from cache. the cache key is ["+ key +"]");
			}
			return (IAsyncResult<List<T>>) cache.get(key);
		}
		Object[] paramers = new Object[] {url, targetJtApplicationName, responseType, urlVariables};
		// Dispatches to doGetReturnList4Jt with the same four-element order.
		IAsyncResult<List<T>> result = AsyncUtil.invokeByCallback(MappService.INSTANCE, "doGetReturnList4Jt", callBack, paramers);
		if(cache != null && result != null){
			cache.put(key, result);
		}
		return result;
	}

	@Override
	public <T> T doPost4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		HttpEntity<Object> entity = new HttpEntity<Object>(request, headers);
		// The url is rewritten for the target application after interceptors ran with the
		// original.
		url = MappUtil.getMappUrl(url, targetJtApplicationName);
		return restTemplate.postForObject(url, entity, responseType, urlVariables);
	}

	@Override
	public <T> List<T> doPostReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, Object... urlVariables) {
		this.execInterceptorList(url);
		url = MappUtil.getMappUrl(url, targetJtApplicationName);
		// The url is already rewritten, so doPost runs the interceptors a second time, now with
		// the rewritten url.
		String json = this.doPost(url, request, String.class, urlVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> IAsyncResult<T> doPostAsync4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		Object[] paramers = new Object[] {url, targetJtApplicationName, request, responseType, urlVariables};
		// Elements follow doPost4Jt's parameter order; nothing is cached.
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPost4Jt", callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<List<T>> doPostAsyncReturnList4Jt(String url, String targetJtApplicationName, Object request, Class<T> responseType, IAsyncCallback callBack, Object... urlVariables) {
		this.execInterceptorList(url);
		Object[] paramers = new Object[] {url, targetJtApplicationName, request, responseType, urlVariables};
		// Same five-element order, dispatched to doPostReturnList4Jt.
		return AsyncUtil.invokeByCallback(MappService.INSTANCE, "doPostReturnList4Jt", callBack, paramers);
	}
	
}
