/*
 * Read-only view of a login: user, organisation, owning app, login time, IP, token, time zone,
 * locale, tenant, user type and browser; unlike IBusinessContext it declares no setters.
 */
package com.syrotro.ecp.core.framework.context;

import com.syrotro.ecp.service.date.EcpDate;

import java.util.Locale;
import java.util.TimeZone;

public interface ILoginContext extends IDataContext,Cloneable{
	
	/**
	 * 登录用户Id
	 */
	String getUserId();
	
	/**
	 * 登录用户名称
	 */
	String getUserName();
	
	/**
	 * 登录用户的显示名称
	 */
	String getUserDisplayName();
	
	/**
	 * 登录所在的组织
	 */
	String getLoginOrgId();
	/**
	 * 登录所在的组织名称
	 */
	String getLoginOrgName();
	/**
	 * 拥有应用编号
	 */
	String getOwnerAppId();
	
	/**
	 * 登录的时间
	 */
	EcpDate getLoginDate();
	
	/**
	 * 登录的ip
	 */
	String getIp();
	/**
	 * 登录的tokenId
	 */
	String getTokenId();
	/**
	 * 登陆用户的时区
	 */
	TimeZone getTimeZone();

	Locale getLocale();
	
	/**
	 * String form alongside the Locale from getLocale.
	 */
	String getLocaleStr();
	
	String getUniqueKey();
	
	/**
	 * 租户ID
	 */
	String getTenantId();
	/**
	 * 用户类型
	 */
	Integer getUserType();
	
	/**
	 * 登录来源
	 */
	String getLoginBrowser();
	String getOwnerId();
}
