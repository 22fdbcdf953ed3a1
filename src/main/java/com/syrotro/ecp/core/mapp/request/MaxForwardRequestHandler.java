/*
 * Builds an OPTIONS or TRACE HttpClient method for the url and applies Max-Forwards handling. A
 * positive count is decremented on the forwarded method, while a count of zero or a request URI of
 * * copies every header verbatim and aborts the method. Other verbs return null.
 */
package com.syrotro.ecp.core.mapp.request;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.TraceMethod;

/**
 * 描述 只能处理 TRACE 和OPTION 请求。
 * <p>
 */
public class MaxForwardRequestHandler extends RequestHandlerBase {

    @Override
    public HttpMethod process(HttpServletRequest request, String url) throws IOException {
        HttpMethodBase httpMethod = null;
        if (request.getMethod().equalsIgnoreCase("OPTIONS")) {
            httpMethod = new OptionsMethod(url);
        } else if (request.getMethod().equalsIgnoreCase("TRACE")) {
            httpMethod = new TraceMethod(url);
        } else {
            return null;
        }
        try {
            // getIntHeader gives -1 when the header is absent. A non-numeric value throws and is
            // then handled like an absent header, with the headers copied.
            int max = request.getIntHeader("Max-Forwards");
            // Example: Max-Forwards 3 goes out as 2, an absent header (-1) forwards the headers
            // with no change to the count, and 0 falls to the abort branch.
            if (max != 0 && !request.getRequestURI().equals("*")) {
                if (max != -1) {
                    setHeaders(httpMethod, request);
                    // Set after setHeaders because setRequestHeader replaces any header of that
                    // name, so it overrides a copied Max-Forwards.
                    httpMethod.setRequestHeader("Max-Forwards", "" + (max - 1));
                } else {
                    setHeaders(httpMethod, request);
                }
            } else {
                setAllHeaders(httpMethod, request);
                httpMethod.abort();
            }
        } catch (NumberFormatException ignore) {
            setHeaders(httpMethod, request);
        }
        return httpMethod;
    }

    /**
     * addRequestHeader appends rather than replaces, so a header sent twice keeps both values.
     */
    private void setAllHeaders(HttpMethod httpMethod, HttpServletRequest request) {
        Enumeration<String> headers = request.getHeaderNames();
        while (headers.hasMoreElements()) {
            String name = headers.nextElement();
            Enumeration<String> value = request.getHeaders(name);
            while (value.hasMoreElements()) {
                httpMethod.addRequestHeader(name, value.nextElement());
            }
        }
    }
}
