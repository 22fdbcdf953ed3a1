/*
 * Wraps a POST method as a BasicResponseHandler, adding no behaviour of its own.
 */
package com.syrotro.ecp.core.mapp.response;

import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 描述 此类请参考基类，所有的请求处理方法皆一样，请参考。
 * <p>
 */
public class PostResponseHandler extends BasicResponseHandler {

	public PostResponseHandler(PostMethod httpMethod) {
		super(httpMethod);
	}

}
