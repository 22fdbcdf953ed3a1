/*
 * Holds one shared Apache HttpClient, built once when the class loads, and uses it to fetch a
 * URL's body as UTF-8 text. Callers get the instance from getDefaultInstance and call doGet on it.
 * The client is private and has no close method, so it stays open for the life of the JVM.
 */
package com.syrotro.ecp.core.boot.web.config;

import java.io.IOException;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The HTTP client the config centre adapters fetch their configuration with.
 */
public final class HttpClientUtil {
	private static final HttpClientUtil DEFAULT = new HttpClientUtil();

	private final CloseableHttpClient client;

	private HttpClientUtil() {
		// Timeouts are in milliseconds: 10000 gives 10 seconds to connect, and 30000 gives 30
		// seconds of socket silence before a read fails.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(30000).build();
		client = HttpClients.custom().setDefaultRequestConfig(config).build();
	}

	public static HttpClientUtil getDefaultInstance() {
		return DEFAULT;
	}

	/** The body of a GET; an answer other than 200 throws. */
	public String doGet(String url) throws IOException {
		// try-with-resources closes the response and frees the connection both on return and on
		// throw.
		try (CloseableHttpResponse response = client.execute(new HttpGet(url))) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check so that the error message can include it.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != 200) {
				throw new IOException("GET " + url + " answered " + status + ": " + body);
			}
			return body;
		}
	}
}
