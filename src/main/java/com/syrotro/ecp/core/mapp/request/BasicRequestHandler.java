/*
 * Turns an incoming GET, HEAD or DELETE servlet request into an HttpClient method for the given
 * url with no body, and hands both to the inherited setHeaders; any other verb yields null.
 */
package com.syrotro.ecp.core.mapp.request;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;

/**
 * 描述 基础的请求 无参数 GET HEAD DELETE 这三种请求。
 * <p>
 */
public class BasicRequestHandler extends RequestHandlerBase {

    @Override
    public HttpMethod process(HttpServletRequest request, String url) throws HttpException {
        HttpMethodBase httpMethod = null;
        if (request.getMethod().equalsIgnoreCase("GET")) {
            httpMethod = new GetMethod(url);
        } else if (request.getMethod().equalsIgnoreCase("HEAD")) {
            httpMethod = new HeadMethod(url);
        } else if (request.getMethod().equalsIgnoreCase("DELETE")) {
            httpMethod = new DeleteMethod(url);
        } else {
            // Other verbs return null before any headers are touched, so the caller must check for
            // null.
            return null;
        }
        setHeaders(httpMethod, request);
        return httpMethod;
    }
}
