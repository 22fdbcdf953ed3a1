/*
 * Maps each login route to an IUserLogin*Context interface name, not the IUserAllLogin* names in
 * LoginAllAdapterEnum.
 */
package com.syrotro.ecp.mapp.login.types;

/**
 * 登录类型
 */
public enum LoginTypeEnum {
	
	/**
	 * 默认登录，按应用版本进行路由（个人版，互联网版等）
	 */
	DEFAULT("IUserLoginDefaultContext"),
	/**
	 * 共开登录，容器应用版
	 */
	GK_PLUS("IUserLoginGKContext"),
	/**
	 * 域登录
	 */
	DOMAIN("IUserLoginDomainContext");
	
	private final String name;
	
	private LoginTypeEnum(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
}
