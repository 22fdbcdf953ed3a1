/*
 * Holds role names, the keys and default paths for the login pages, and getters that return the
 * configured page or fall back to its default.
 */
package com.syrotro.ecp.framework.security.cons;

import com.syrotro.ecp.framework.cons.ServerProps;

public class CommonSecurityConst 
{
	//角色权限常量定义
	public static final String ROLE_ADMIN = "ROLE_ADMIN";
	public static final String ROLE_USER = "ROLE_USER";
	public static final String ROLE_ANONYMOUS = "ROLE_ANONYMOUS";
	
	//系统URL常量定义
	public static final String LOGIN_URL = "/login";
	
	//用户相关的常量定义
	public static final String ADMIN = "admin";
	
	//登录页面相关常量定义
	public static final String QUICK_LOGIN_URL_KEY = "quick.login.url";
	
	public static final String SPRING_LOGIN_URL_KEY = "spring.security.login.url";
	
	public static final String SPRING_LOGIN_SUCCESS_URL_KEY = "spring.security.login.success.url";
	
	public static final String SPRING_LOGIN_PROCESSING_URL_KEY = "spring.security.processing.url";
	
	public static final String DEFAULT_LOGIN_HTML = "/default/login.html";

	public static final String DEFAULT_QUICK_LOGIN_HTML = "/default/quikeLogin.html";
	
	public static final String DEFAULT_LOGIN_SUCCESS_HTML = "/default/home.html";
	
	public static final String DEFAULT_LOGIN_PROCESSING_URL = "/j_spring_security_check";
	
	public static final String SPRING_HEADERS_FRAMEOPTIONS_SAMEORIGIN = "spring.security.headers.frameOptions.sameOrigin";
	
	/**
	 * Read from ServerProps only once, when this class is first initialized; the value found at
	 * that moment is kept even if ServerProps changes later.
	 */
	public static final String LOGIN_HTML = ServerProps.getProperty(CommonSecurityConst.SPRING_LOGIN_URL_KEY);
	
	public static final String QUICK_LOGIN_HTML = ServerProps.getProperty(CommonSecurityConst.QUICK_LOGIN_URL_KEY);
	
	public static final String LOGIN_SUCCESS_HTML = ServerProps.getProperty(CommonSecurityConst.SPRING_LOGIN_SUCCESS_URL_KEY);

	public static String getLoginHtml()
	{
		// Null means no value was set for the key at class initialization, so for example the
		// caller gets /default/login.html.
		if( LOGIN_HTML == null){
			return DEFAULT_LOGIN_HTML;
		}else{
			return LOGIN_HTML; 
		}
	}
	
	public static String getQuickLoginHtml(){
		// Same fallback, here to /default/quikeLogin.html.
		if( QUICK_LOGIN_HTML == null){
			return DEFAULT_QUICK_LOGIN_HTML;
		}else{
			return QUICK_LOGIN_HTML; 
		}
	}

	public static String getLoginSuccessHtml(){
		// Same fallback, here to /default/home.html.
		if( LOGIN_SUCCESS_HTML == null){
			return DEFAULT_LOGIN_SUCCESS_HTML;
		}else{
			return LOGIN_SUCCESS_HTML; 
		}
	}
}
