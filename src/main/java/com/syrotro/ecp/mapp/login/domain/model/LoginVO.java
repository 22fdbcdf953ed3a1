/*
 * Carries login input: password, tenant id, organisation and application codes, an adapter label
 * and a domain name, each through a plain getter and setter with no checks. String fields read as
 * null until they are set.
 */
package com.syrotro.ecp.mapp.login.domain.model;

public class LoginVO{
	private static final long serialVersionUID = 1L;
	private String userpassword;//用户密码
	private String tenantid;//用户3B中租户ID
	private String orgGid;//公司或组编码
	private String appGid;//选择自由流程中公司编码
	/**
	 * A primitive int, so a login with no label set reads as 0 rather than null.
	 */
	private int adapterlabel;
	private String domainName;
	public String getUserpassword() {
		return userpassword;
	}
	public void setUserpassword(String userpassword) {
		this.userpassword = userpassword;
	}
	public String getTenantid() {
		return tenantid;
	}
	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}
	public String getAppGid() {
		return appGid;
	}
	public void setAppGid(String appGid) {
		this.appGid = appGid;
	}
	public String getOrgGid() {
		return orgGid;
	}
	public void setOrgGid(String orgGid) {
		this.orgGid = orgGid;
	}
	public int getAdapterlabel() {
		return adapterlabel;
	}
	public void setAdapterlabel(int adapterlabel) {
		this.adapterlabel = adapterlabel;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
}
