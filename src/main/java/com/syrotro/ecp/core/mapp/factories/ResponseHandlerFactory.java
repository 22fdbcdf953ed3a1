/*
 * Picks a response handler by the runtime type of the executed commons-httpclient method. It tests
 * Get, Post, Put and Delete in that order and falls back to BasicResponseHandler for any other
 * type. A new handler is built on every call.
 */
package com.syrotro.ecp.core.mapp.factories;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;

import com.syrotro.ecp.core.mapp.model.ResponseHandler;
import com.syrotro.ecp.core.mapp.response.BasicResponseHandler;
import com.syrotro.ecp.core.mapp.response.DeleteResponseHandler;
import com.syrotro.ecp.core.mapp.response.GetResponseHandler;
import com.syrotro.ecp.core.mapp.response.PostResponseHandler;
import com.syrotro.ecp.core.mapp.response.PutResponseHandler;

/**
 * Wraps an executed outgoing method in the response handler for its type.
 */
public class ResponseHandlerFactory {

	private ResponseHandlerFactory() {
	}

	public static ResponseHandler createResponseHandler(HttpMethod method) {
		// instanceof tests, so a subclass of one of these method types gets that type's handler.
		if (method instanceof GetMethod) {
			return new GetResponseHandler((GetMethod) method);
		}
		if (method instanceof PostMethod) {
			return new PostResponseHandler((PostMethod) method);
		}
		if (method instanceof PutMethod) {
			return new PutResponseHandler((PutMethod) method);
		}
		if (method instanceof DeleteMethod) {
			return new DeleteResponseHandler((DeleteMethod) method);
		}
		// Also reached for a null method, since instanceof is false for null; the handler then
		// holds null.
		return new BasicResponseHandler(method);
	}
}
