/*
 * Each instance owns its own pooled HttpClient. getDefaultInstance shares one built lazily from
 * the constants below, while getInstance builds a new pool on every call. Every public overload
 * narrows to its three-argument form. That form puts params into the URL through withQuery or into
 * a form entity through withForm, then hands the request to execute, which sets the headers, sends
 * the request and reads the body as UTF-8 text.
 */
package com.syrotro.ecp.core.mapp.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The pooled HttpClient 4 the service registry clients and the REST clients call with. GET and
 * DELETE send the params in the query string, POST and PUT as a form body; every call returns the
 * answer's body, whatever its status. A failed connection throws an IllegalStateException.
 */
public class HttpClientUtil {

	/**
	 * At most 200 open connections in all, and 50 to any single host.
	 */
	private static final int DEFAULT_MAX_TOTAL = 200;
	private static final int DEFAULT_MAX_PER_ROUTE = 50;
	/**
	 * Timeouts in milliseconds: 10 s to connect, 10 s to lease a connection from the pool, 60 s of
	 * socket inactivity.
	 */
	private static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	private static final int DEFAULT_CONNECT_REQUEST_TIMEOUT = 10000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 60000;

	/**
	 * volatile for the double-checked build in getDefaultInstance.
	 */
	private static volatile HttpClientUtil defaultInstance;

	private final CloseableHttpClient httpClient;

	protected HttpClientUtil(int maxTotal, int maxPerRoute, int connectTimeout, int connectRequestTimeout,
			int socketTimeout) {
		// A new connection manager per instance, so separate instances never share connections.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
		manager.setMaxTotal(maxTotal);
		manager.setDefaultMaxPerRoute(maxPerRoute);
		RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout)
				.setConnectionRequestTimeout(connectRequestTimeout).setSocketTimeout(socketTimeout).build();
		httpClient = HttpClients.custom().setConnectionManager(manager).setDefaultRequestConfig(config).build();
	}

	public static HttpClientUtil getDefaultInstance() {
		if (defaultInstance == null) {
			synchronized (HttpClientUtil.class) {
				if (defaultInstance == null) {
					defaultInstance = new HttpClientUtil(DEFAULT_MAX_TOTAL, DEFAULT_MAX_PER_ROUTE, DEFAULT_CONNECT_TIMEOUT,
							DEFAULT_CONNECT_REQUEST_TIMEOUT, DEFAULT_SOCKET_TIMEOUT);
				}
			}
		}
		return defaultInstance;
	}

	/** A client of its own pool size and timeouts (ms). */
	public static HttpClientUtil getInstance(int maxTotal, int maxPerRoute, int connectTimeout,
			int connectRequestTimeout, int socketTimeout) {
		// Not cached: each call makes a new client with its own pool.
		return new HttpClientUtil(maxTotal, maxPerRoute, connectTimeout, connectRequestTimeout, socketTimeout);
	}

	public String doGet(String url) {
		return doGet(url, null, null);
	}

	public String doGet(String url, Map<String, Object> params) {
		return doGet(url, null, params);
	}

	public String doGet(String url, Map<String, String> headers, Map<String, Object> params) {
		// The query string is built before the request object, and headers may be null.
		return execute(new HttpGet(withQuery(url, params)), headers);
	}

	public String doDelete(String url) {
		return doDelete(url, null, null);
	}

	public String doDelete(String url, Map<String, Object> params) {
		return doDelete(url, null, params);
	}

	public String doDelete(String url, Map<String, String> headers, Map<String, Object> params) {
		return execute(new HttpDelete(withQuery(url, params)), headers);
	}

	public String doPost(String url) {
		return doPost(url, null, null);
	}

	public String doPost(String url, Map<String, Object> params) {
		return doPost(url, null, params);
	}

	public String doPost(String url, Map<String, String> headers, Map<String, Object> params) {
		return execute(withForm(new HttpPost(url), params), headers);
	}

	public String doPut(String url) {
		return doPut(url, null, null);
	}

	public String doPut(String url, Map<String, Object> params) {
		return doPut(url, null, params);
	}

	public String doPut(String url, Map<String, String> headers, Map<String, Object> params) {
		return execute(withForm(new HttpPut(url), params), headers);
	}

	private String execute(HttpRequestBase request, Map<String, String> headers) {
		// Null header values are skipped, and setHeader replaces any earlier header of the same
		// name.
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				if (header.getValue() != null) {
					request.setHeader(header.getKey(), header.getValue());
				}
			}
		}
		// try-with-resources closes the response after the body is read, returning the connection
		// to the pool.
		try (CloseableHttpResponse response = httpClient.execute(request)) {
			// The body comes back for any status, 4xx and 5xx included; the result is null only
			// when there is no entity.
			return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
		}
		catch (IOException e) {
			throw new IllegalStateException(request.getMethod() + " " + request.getURI() + " failed: " + e.getMessage(), e);
		}
	}

	private static String withQuery(String url, Map<String, Object> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (param.getValue() == null) {
				continue;
			}
			// Key and value are form-encoded, so a space becomes + ("a b" gives "a+b").
			sb.append(sep).append(encode(param.getKey())).append('=').append(encode(String.valueOf(param.getValue())));
			sep = '&';
		}
		return sb.toString();
	}

	private static HttpEntityEnclosingRequestBase withForm(HttpEntityEnclosingRequestBase request,
			Map<String, Object> params) {
		// With no params, no entity is set and the request is sent with no body.
		if (params != null && !params.isEmpty()) {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.size());
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (param.getValue() != null) {
					pairs.add(new BasicNameValuePair(param.getKey(), String.valueOf(param.getValue())));
				}
			}
			// Set even when every value was null, which gives an empty form body.
			request.setEntity(new UrlEncodedFormEntity(pairs, java.nio.charset.StandardCharsets.UTF_8));
		}
		return request;
	}

	private static String encode(String s) {
		try {
			// UTF-8 is always available on the Java platform, so the catch only satisfies the
			// checked exception.
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
