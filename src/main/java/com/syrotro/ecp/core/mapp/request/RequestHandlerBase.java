package com.syrotro.ecp.core.mapp.request;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethod;

import com.syrotro.ecp.core.mapp.model.RequestHandler;

/**
 * Base of the request handlers: copies the incoming request's headers onto the outgoing method.
 */
public abstract class RequestHandlerBase implements RequestHandler {

	/** Hop-by-hop headers, and Host, which the client sets for the target. */
	private static final Set<String> NOT_FORWARDED = new HashSet<String>();

	static {
		NOT_FORWARDED.add("host");
		NOT_FORWARDED.add("connection");
		NOT_FORWARDED.add("keep-alive");
		NOT_FORWARDED.add("proxy-authenticate");
		NOT_FORWARDED.add("proxy-authorization");
		NOT_FORWARDED.add("proxy-connection");
		NOT_FORWARDED.add("te");
		NOT_FORWARDED.add("trailer");
		NOT_FORWARDED.add("trailers");
		NOT_FORWARDED.add("transfer-encoding");
		NOT_FORWARDED.add("upgrade");
	}

	/** Copies every value of every header but the hop-by-hop ones and Host. */
	protected void setHeaders(HttpMethod method, HttpServletRequest request) {
		Enumeration<String> names = request.getHeaderNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			if (NOT_FORWARDED.contains(name.toLowerCase())) {
				continue;
			}
			Enumeration<String> values = request.getHeaders(name);
			while (values.hasMoreElements()) {
				method.addRequestHeader(name, values.nextElement());
			}
		}
	}
}
