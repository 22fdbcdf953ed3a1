/*
 * Builds a POST or PUT HttpClient method for the url, copies headers via the inherited setHeaders
 * and forwards the incoming body stream as its entity. All servlet parameters are moved into the
 * outgoing query string, and the incoming Content-Type is kept.
 */
package com.syrotro.ecp.core.mapp.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * 描述 只能处理 POST PUT 方式。
 * <p>
 */
public class EntityEnclosingRequestHandler extends RequestHandlerBase {

    @Override
    public HttpMethod process(HttpServletRequest request, String url) throws IOException {
        EntityEnclosingMethod httpMethod = null;
        if (request.getMethod().equalsIgnoreCase("POST")) {
            httpMethod = new PostMethod(url);
        } else if (request.getMethod().equalsIgnoreCase("PUT")) {
            httpMethod = new PutMethod(url);
        }
        setHeaders(httpMethod, request);
        InputStreamRequestEntity stream = new InputStreamRequestEntity(request.getInputStream());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Enumeration<String> enumeration = request.getParameterNames();
        while (enumeration.hasMoreElements()) {
            String name = enumeration.nextElement();
            // getParameter yields only the first value of a name, so a=1&a=2 forwards just a=1.
            String val = request.getParameter(name);
            params.add(new NameValuePair(name, val));
        }
        if (params.size() > 0) {
            // The list holds URL and form parameters alike, so POST /x?a=1 with form body b=2 goes
            // out with query string a=1&b=2.
            httpMethod.setQueryString(params.toArray(new NameValuePair[params.size()]));
            if (request.getContentType() != null && request.getContentType().toLowerCase().contains("application/x-www-form-urlencoded")) {
                // For form-encoded bodies the container reads the body to build the parameters, so
                // they travel in the query string and the length is declared as zero.
                httpMethod.setRequestHeader("content-length", "0");
            }
        }
        httpMethod.setRequestEntity(stream);
        httpMethod.setRequestHeader("Content-type", request.getContentType());
        return httpMethod;
    }
}
