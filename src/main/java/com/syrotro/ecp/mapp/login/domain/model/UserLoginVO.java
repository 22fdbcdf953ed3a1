package com.syrotro.ecp.mapp.login.domain.model;

import java.util.Map;

/**
 * A sign-in request: LoginVO's password, tenant, org, adapter label and domain, with the user name
 * and the user data the caller already holds (gid, displayname, tycjid, userpassword, ...).
 */
public class UserLoginVO extends LoginVO {

	private String username;

	private Map<String, Object> userinfo;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Map<String, Object> getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(Map<String, Object> userinfo) {
		this.userinfo = userinfo;
	}
}
