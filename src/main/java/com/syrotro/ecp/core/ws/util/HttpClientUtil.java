package com.syrotro.ecp.core.ws.util;

/**
 * The HTTP client the SOAP gateway calls its targets with: the registry layer's pooled client
 * (com.syrotro.ecp.core.mapp.util.HttpClientUtil) under the name the gateway imports.
 */
public class HttpClientUtil extends com.syrotro.ecp.core.mapp.util.HttpClientUtil {

	protected HttpClientUtil(int maxTotal, int maxPerRoute, int connectTimeout, int connectRequestTimeout,
			int socketTimeout) {
		super(maxTotal, maxPerRoute, connectTimeout, connectRequestTimeout, socketTimeout);
	}

	public static HttpClientUtil getInstance(int maxTotal, int maxPerRoute, int connectTimeout,
			int connectRequestTimeout, int socketTimeout) {
		return new HttpClientUtil(maxTotal, maxPerRoute, connectTimeout, connectRequestTimeout, socketTimeout);
	}
}
