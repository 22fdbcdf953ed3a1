package com.syrotro.ecp.mapp.login.domain.model;

/**
 * Where and as whom a domain (LDAP/AD) login binds: domain name, ldap:// address, user and password.
 */
public class DomainConfigInfo {

	private String doMainName;

	private String ldapUrl;

	private String user;

	private String password;

	public String getDoMainName() {
		return doMainName;
	}

	public void setDoMainName(String doMainName) {
		this.doMainName = doMainName;
	}

	public String getLdapUrl() {
		return ldapUrl;
	}

	public void setLdapUrl(String ldapUrl) {
		this.ldapUrl = ldapUrl;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
