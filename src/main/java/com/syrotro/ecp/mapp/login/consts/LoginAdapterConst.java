/*
 * Keys and addresses for the GK login adapter: keys for the status, description and login context
 * in the result, a configuration key for the server address, a WSDL address template, an operation
 * name and a SOAP action namespace.
 */
package com.syrotro.ecp.mapp.login.consts;

/**
 * 资管中心——4A管理——登录服务——登录适配器常量类<br>
 *
 */
public class LoginAdapterConst {
	//返回值
	/** 返回的状态 */
	public static final String GK_RET_STATUS = "RET_STATUS";
	/** 返回的描述 */
	public static final String GK_RET_DESC = "RET_DESC";
	/** 返回的上下文 */
	public static final String GK_LOGIN_CONTEXT = "LoginContext";


	//服务地址
	public static final String GK_PLUS_IP = "GK_PLUS_IP";
	
	/**
	 * {0} is the slot for a host address, written in MessageFormat placeholder syntax.
	 */
	public static final String GK_PLUS_URL = "http://{0}/grm/ecp/services/ThirdUserLoginService?WSDL";
	
	public static final String LOGIN_SYSTEM = "checkloginSystem";
	
	public static final String SOAP_ACTION = "http://context.service.security.service.ecp.syrotro.com/";
}
