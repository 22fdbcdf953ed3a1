package com.syrotro.ecp.core.mapp.model;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * server请求路由，理论上情况下该层次不用修改
 */
public interface Server{
	
	/**
	 * 获取ServerRequest请求；回退exception
	 * @param httpServletRequest
	 * @return
	 */
	public HttpServletRequest preExecute(HttpServletRequest httpServletRequest);
	
	/**
	 * 返回结果类型为HttpServletResponse；不能回退exception
	 * @param httpServletResponse
	 * @return
	 */
	public HttpServletResponse postExecute(HttpServletResponse httpServletResponse);
	
	/**
	 * 记录链接服务断开错误的zuul服务--zuul服务无效后剔除
	 * @param e
	 */
	public void setConnectionExceptionRecieved(Exception e);
	
	/**
	 * 获取请求服务地址，http://mappIp:mappPort，使用userServerName替换mappIp:mappPort
	 * @return
	 */
	public String getDomainName();
	
	/**
	 * 获取请求接口服务path
	 * @return
	 */
	public String getPath();
	
	/**
	 * 获取调用请求服务rule转换规则
	 * @return
	 */
	public Rule getRule();
	
}
