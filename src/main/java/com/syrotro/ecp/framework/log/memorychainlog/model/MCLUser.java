package com.syrotro.ecp.framework.log.memorychainlog.model;

/**
 * The user a memory chain log entry belongs to.
 */
public class MCLUser {
	private String userId;
	private String username;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
