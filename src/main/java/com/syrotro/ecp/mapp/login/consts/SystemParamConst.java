/*
 * Holds the configuration key for the permission check on mobile logins.
 */
package com.syrotro.ecp.mapp.login.consts;

public class SystemParamConst {
	
	/** 手机端验证权限配置键值 */
	public final static String LOGIN_CHECK_APP_QX = "LOGIN_CHECK_APP_QX";

}
