/*
 * Holds the name prefix that marks mail settings among system parameter rows.
 */
package com.syrotro.ecp.mapp.common.mail;

/**
 * 邮箱服务配置参数定义
 *
 */
public class UcMailConst {
	
	public static final String PARAM_KEY_PREFIX = "ECPMAIL_"; 
	
}
