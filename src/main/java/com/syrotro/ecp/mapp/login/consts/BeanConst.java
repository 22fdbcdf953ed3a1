/*
 * Names used to look up the login service's context beans: token mapping, system parameters, and
 * the login adapter with its default, domain and GK variants.
 */
package com.syrotro.ecp.mapp.login.consts;

/**
 * 资管中心——4A管理——登录服务——context聚合Bean名称定义类<br>
 *
 */
public class BeanConst {

	public static final String USER_TOKEN_MAPPING_CONTEXT = "IUserAllTokenMappingContext";
	public static final String SYSTEM_PARAM_CONTEXT = "ISystemParamConfigContext";
	public static final String LOGIN_ADAPTER_CONTEXT = "IUserAllLoginAdapterContext";
	public static final String LOGIN_DEFAULT_CONTEXT = "IUserAllLoginDefaultContext";
	public static final String LOGIN_DOMAIN_CONTEXT = "IUserAllLoginDomainContext";
	public static final String LOGIN_GK_CONTEXT = "IUserAllLoginGKContext";
	
}
