package com.syrotro.ecp.core.mapp.model;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.httpclient.HttpMethod;

/**
 * 构造http请求
 */
public interface RequestHandler {
	/**
	 * 根据request请求的内容创建一个相应的处理请求
	 * @param httpRequest
	 * @param hostName
	 * @return
	 * @throws IOException
	 */
	public HttpMethod process(HttpServletRequest httpRequest, String hostName) throws IOException;
	
}
