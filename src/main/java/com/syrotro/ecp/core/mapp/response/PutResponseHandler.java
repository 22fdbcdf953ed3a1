/*
 * Wraps a PUT method as a BasicResponseHandler; the cast binds the call to the superclass
 * constructor taking an HttpMethod.
 */
package com.syrotro.ecp.core.mapp.response;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PutMethod;

/**
 * 描述 此类请参考基类，所有的请求处理方法皆一样，请参考。
 * <p>
 */
public class PutResponseHandler extends BasicResponseHandler {

	public PutResponseHandler(PutMethod httpMethod) {
		super((HttpMethod) httpMethod);
	}

}
