/*
 * Sends GET, POST, PUT and DELETE calls whose URLs may name a mapp address. Each full overload
 * first resolves the URL through MappClient.getMappUrl, then delegates to an HttpClientUtil built
 * from the pool and timeout constants below. Shorter overloads pass null headers, and the
 * one-argument doGet also passes null params.
 */
package com.syrotro.ecp.core.mapp.util;

import com.syrotro.ecp.core.mapp.client.MappClient;

import java.util.Map;

public class BigDataHttpUtil {

    private static final int DEFAULT_POOL_MAX_TOTAL = 10;
    private static final int DEFAULT_POOL_MAX_PER_ROUTE = 10;
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_CONNECT_REQUEST_TIMEOUT = 5000;
    /**
     * A read may wait up to one hour, 1000*60*60 = 3,600,000 ms. The pool allows 10 connections in
     * total and 10 per route, and both connect timeouts are 5 seconds.
     */
    private static final int DEFAULT_SOCKET_TIMEOUT = 1000 * 60 * 60;

    /**
     * Obtained when each BigDataHttpUtil is constructed. Whether getInstance hands back a client
     * shared with other callers is decided inside HttpClientUtil.
     */
    final HttpClientUtil client = HttpClientUtil.getInstance(DEFAULT_POOL_MAX_TOTAL, DEFAULT_POOL_MAX_PER_ROUTE, DEFAULT_CONNECT_TIMEOUT,
            DEFAULT_CONNECT_REQUEST_TIMEOUT,
            DEFAULT_SOCKET_TIMEOUT);

    public String doGet(String url) {
        return doGet(url, null, null);
    }

    public String doGet(String url, Map<String, Object> params) {
        return doGet(url, null, params);
    }

    public String doGet(String url, Map<String, String> headers, Map<String, Object> params) {
        String realUrl = getMappUrl(url);
        return client.doGet(realUrl, headers, params);
    }

    /**
     * 解析微应用地址
     *
     * @param url
     * @return
     */
    private String getMappUrl(String url) {
        return MappClient.getMappUrl(url);
    }

    public String doPost(String apiUrl, Map<String, Object> params) {
        return doPost(apiUrl, null, params);
    }

    public String doPost(String apiUrl, Map<String, String> headers, Map<String, Object> params) {
        String realUrl = getMappUrl(apiUrl);
        return client.doPost(realUrl, headers, params);
    }

    public String doPut(String apiUrl, Map<String, Object> params) {
        return doPut(apiUrl, null, params);
    }

    public String doPut(String apiUrl, Map<String, String> headers, Map<String, Object> params) {
        String realUrl = getMappUrl(apiUrl);
        return client.doPut(realUrl, headers, params);
    }

    public String doDelete(String url, Map<String, Object> params) {
        return doDelete(url, null, params);
    }

    public String doDelete(String url, Map<String, String> headers, Map<String, Object> params) {
        String realUrl = getMappUrl(url);
        return client.doDelete(realUrl, headers, params);
    }
    
}
