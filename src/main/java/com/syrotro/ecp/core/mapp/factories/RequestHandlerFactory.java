package com.syrotro.ecp.core.mapp.factories;

import com.syrotro.ecp.core.mapp.model.AllowedMethodHandler;
import com.syrotro.ecp.core.mapp.model.RequestHandler;
import com.syrotro.ecp.core.mapp.request.BasicRequestHandler;
import com.syrotro.ecp.core.mapp.request.EntityEnclosingRequestHandler;
import com.syrotro.ecp.core.mapp.request.MaxForwardRequestHandler;

/**
 * Picks the request handler that builds the outgoing method for an HTTP method name.
 */
public class RequestHandlerFactory {

	private static final RequestHandler BASIC = new BasicRequestHandler();
	private static final RequestHandler ENTITY_ENCLOSING = new EntityEnclosingRequestHandler();
	private static final RequestHandler MAX_FORWARD = new MaxForwardRequestHandler();

	private RequestHandlerFactory() {
	}

	/**
	 * GET, HEAD, DELETE: BasicRequestHandler; POST, PUT: EntityEnclosingRequestHandler; OPTIONS, TRACE:
	 * MaxForwardRequestHandler. A method not in AllowedMethodHandler's list, or another one, throws.
	 */
	public static RequestHandler createRequestMethod(String method) throws MethodNotAllowedException {
		String name = method == null ? "" : method.toUpperCase();
		if (AllowedMethodHandler.methodAllowed(name)) {
			if ("GET".equals(name) || "HEAD".equals(name) || "DELETE".equals(name)) {
				return BASIC;
			}
			if ("POST".equals(name) || "PUT".equals(name)) {
				return ENTITY_ENCLOSING;
			}
			if ("OPTIONS".equals(name) || "TRACE".equals(name)) {
				return MAX_FORWARD;
			}
		}
		throw new MethodNotAllowedException("The method " + method + " is not forwarded",
				AllowedMethodHandler.getAllowHeader());
	}
}
