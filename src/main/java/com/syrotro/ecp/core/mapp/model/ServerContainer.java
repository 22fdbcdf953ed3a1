package com.syrotro.ecp.core.mapp.model;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据请求以及同调模式进行处理请求
 */
public interface ServerContainer{
	
	/**
	 * 根据HttpServletRequest创建一个对应的反响代理，有可能是代理的是一个server
	 * @param httpServletRequest
	 * @return
	 */
	public Server getServer(HttpServletRequest httpServletRequest);
	
	/**
	 * 获取默认rule--查找proxy.xml中的rule名称为default
	 * @return
	 */
	public Rule getRule();
	
	/**
	 * 进行proxy.xml配置文件Rule映射转换
	 * @param rule
	 */
	public void setRule(Rule rule);
	
	/**
	 * 获取proxy.xml配置文件配置的　rest 请求地址
	 * @param pathInfoName
	 * @return
	 */
	public Server getServerMapped(String pathInfoName);
	
}
