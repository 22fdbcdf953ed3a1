package com.syrotro.ecp.core.mapp.model;

import javax.servlet.http.HttpServletRequest;

/**
 * 允许访问规则定义
 */
public interface Rule{
	/**
	 * 实现url的映射
	 * @param servletRequest
	 * @return
	 */
	public boolean matches(HttpServletRequest servletRequest);
	
	/**
	 * 将http://mappIp:mappPort转换为服务地址url
	 * @param hostName
	 * @return
	 */
	public String process(String hostName);
	
	/**
	 * 为url映射请求实现实际请求内的url
	 * @param url
	 * @return
	 */
	public String revert(String url);
	
}
