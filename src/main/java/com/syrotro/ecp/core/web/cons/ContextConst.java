package com.syrotro.ecp.core.web.cons;

/**
 * 上下文常量
 * 
 */
public class ContextConst {
	/**
	 * Key:登录上下文
	 */
	public static final String LOGIN_CONTEXT_KEY = "ECP_LOGIN_CONTEXT";

	/**
	 * Key:语言
	 */
	public static final String LOGIN_CONTEXT_LOCALE = "locale";

	/**
	 * Key:时区
	 */
	public static final String LOGIN_CONTEXT_TIMEZONE = "timezone";

	/**
	 * 唯一键 UniqueKey
	 */
	public static final String LOGIN_CONTEXT_UNIQUEKEY = "uniquekey";
	
	/**
	 * 服务器检测XSS漏洞时抛出的异常
	 */
	public static final String ERR_XSS_ATTACK = "xss.attack.error";
}
