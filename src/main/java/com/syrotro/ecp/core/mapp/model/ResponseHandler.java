/*
 * Contract for writing a request's result into an HttpServletResponse, exposing its status code
 * and a close hook for releasing what it holds.
 */
package com.syrotro.ecp.core.mapp.model;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 处理请求的响应内容
 */
public interface ResponseHandler {

	/**
	 * 将请求响应处理结果为httpServletResponse
	 * @param httpServletResponse
	 * @throws IOException
	 */
	public void process(HttpServletResponse httpServletResponse) throws IOException;
	
	public int getStatusCode();
	
	public void close();
}
