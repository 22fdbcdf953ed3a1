/*
 * Sends HTTP GET and POST calls through a single static RestTemplate, returning either a typed
 * object or a list that fastjson parses from JSON array text. A static block gives the template a
 * pooled Apache HttpClient factory. The async methods hand a method name and packed arguments to
 * AsyncUtil, which targets MappBigDataService.INSTANCE. setBeanFactory can swap in a RestTemplate
 * bean named mappBigDataClient for every caller.
 */
package com.syrotro.necp.core.service.mapp;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.service.tool.AsyncUtil;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.net.URI;
import java.util.List;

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
import org.apache.http.ssl.SSLContextBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

class DefaultMappBigDataService implements MappBigDataService, BeanFactoryAware {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultMappBigDataService.class);
	/**
	 * Static, so every instance shares it; setBeanFactory may replace it, and after that the
	 * logging and the relative-URI handling below no longer apply.
	 */
	private static RestTemplate restTemplate = new RestTemplate(){

		@Override
		protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) throws RestClientException {
			try{
                if(LOG.isInfoEnabled())
                    LOG.info("call remote url address ["+ url +"]");
                return super.doExecute(url, method, requestCallback, responseExtractor);
			}catch(IllegalArgumentException e)
			{
				// Only this message, compared ignoring case, is swallowed and logged; any other
				// IllegalArgumentException still propagates, as do RestClientExceptions.
				if("URI is not absolute".equalsIgnoreCase(e.getMessage()))
				{
					if(LOG.isErrorEnabled())
						LOG.error("URI is not absolute "+url);
				}else
				{
					throw e;
				}
			}
			// Reached only after a relative URL, so doGet and doPost return null for it instead of
			// throwing.
			return null;
		}
	};
	static
	{
		restTemplate.setRequestFactory(clientHttpRequestFactory());
	}
	
    /**
     * Registers http and https socket factories and pools 5 connections in total and 5 per route,
     * so a sixth concurrent call waits up to 5000 ms for a free connection; any Throwable is
     * printed and turned into a null return.
     */
    private static HttpComponentsClientHttpRequestFactory clientHttpRequestFactory()
	{   
		try {
			HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();  
			SSLContext sslContext = new SSLContextBuilder().build();
			httpClientBuilder.setSSLContext(sslContext);
			HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.getDefaultHostnameVerifier();
			SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
			Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory> create().register( "http", PlainConnectionSocketFactory.getSocketFactory()).register( "https", sslConnectionSocketFactory ).build();  
			//连接池管理器
			PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager( socketFactoryRegistry);  
			//连接数
			poolingHttpClientConnectionManager.setMaxTotal( 5);  
			//每个路由基础的连接数
			poolingHttpClientConnectionManager.setDefaultMaxPerRoute( 5);  
			httpClientBuilder.setConnectionManager( poolingHttpClientConnectionManager);  
			//请求重试
			httpClientBuilder.setRetryHandler( new DefaultHttpRequestRetryHandler(1, true));  
			CloseableHttpClient httpClient = httpClientBuilder.build();  
			HttpComponentsClientHttpRequestFactory clientHttpRequestFactory = new HttpComponentsClientHttpRequestFactory(httpClient);  
			//连接超时
			clientHttpRequestFactory.setConnectTimeout( 5000);  
			//数据读取超时时间，即SocketTimeout 
			clientHttpRequestFactory.setReadTimeout( 3600000);  
			//连接不够用的时间
			clientHttpRequestFactory.setConnectionRequestTimeout( 5000);  
			return clientHttpRequestFactory;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}  
	@Override
	public <T> T doGet(String url, Class<T> responseType, Object... uriVariables) {
		return restTemplate.getForObject(url, responseType, uriVariables);
	}

	@Override
	public <T> List<T> doGetReturnList(String url, Class<T> responseType, Object... uriVariables) {
		// The body is read as text, then fastjson parses it as a JSON array; for example
		// "[{...},{...}]" gives a list of two responseType objects.
		String json = doGet(url, String.class, uriVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> IAsyncResult<T> doGetAsync(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
		// Packs the arguments in doGet's parameter order, keeping uriVariables as one array
		// element; the call then runs on MappBigDataService.INSTANCE, not necessarily on this
		// object.
		Object[] paramers = {url,responseType,uriVariables};
		return AsyncUtil.invokeByCallback(MappBigDataService.INSTANCE,"doGet" , callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
		Object[] paramers = {url,responseType,uriVariables};
		return AsyncUtil.invokeByCallback(MappBigDataService.INSTANCE,"doGetReturnList" , callBack, paramers);
	}

	@Override
	public <T> T doPost(String url, Object request, Class<T> responseType, Object... uriVariables) {
		HttpHeaders headers = new HttpHeaders();
		// The request object is sent as the body with a JSON UTF-8 content type; uriVariables fill
		// URL template slots in order, so "/items/{id}" with 7 becomes "/items/7".
		headers.setContentType(MediaType.APPLICATION_JSON_UTF8);
		HttpEntity<Object> entity = new HttpEntity<>(request, headers);
		return restTemplate.postForObject(url, entity, responseType, uriVariables);
	}

	@Override
	public <T> List<T> doPostReturnList(String url, Object request, Class<T> responseType, Object... uriVariables) {
		String json = doPost(url, request, String.class, uriVariables);
		return JSON.parseArray(json, responseType);
	}

	@Override
	public <T> IAsyncResult<T> doPostAsync(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
		Object[] paramers = {url,request,responseType,uriVariables};
		return AsyncUtil.invokeByCallback(MappBigDataService.INSTANCE,"doPost" , callBack, paramers);
	}

	@Override
	public <T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object request, Class<T> responseType, IAsyncCallback callBack, Object... uriVariables) {
		Object[] paramers = {url,request,responseType,uriVariables};
		return AsyncUtil.invokeByCallback(MappBigDataService.INSTANCE,"doPostReturnList" , callBack, paramers);
	}
	
	@SuppressWarnings("unused")
	protected String getMappUrl(String url)
	{
		try{
			// A plain RestTemplate returns the URL unchanged; the default anonymous subclass has a
			// different class name, so it goes on to the reflective getMappUrl call.
			if(RestTemplate.class.getName().equals(restTemplate.getClass().getName())) return url;
			// A null result or any Throwable falls back to the given URL.
			Object result = ClassUtil.callMethod(restTemplate, "getMappUrl", new Object[]{url});
			if(result==null) return url;
			return result.toString();
		}catch(Throwable e)
		{
			return url;
		}
	}

	@Override
	public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
		try{
			// A bean of another type, a missing bean or any Throwable leaves the built template in
			// place; a swap drops the logging and null-on-relative-URI override above.
			if(beanFactory.containsBean("mappBigDataClient"))
			{
				Object obj = beanFactory.getBean("mappBigDataClient");
				if(obj!=null&&obj instanceof RestTemplate)
				{
					restTemplate = (RestTemplate)obj;
				}
			}
		}catch(Throwable e)
		{}
	}

}
