/*
 * Holds one user's account data as a mutable bean with a getter and setter per field. Nothing is
 * checked or derived, so readers see exactly what the loader set, and every field is null until
 * set.
 */
package com.syrotro.ecp.framework.security.user;

import java.util.Set;

/**
 * A user as the login services load it: id, name, password and salt, state, type, authorities.
 */
public class UserVO {

	private String userId;

	private String realName;

	private String password;

	private String salt;

	private UserState state;

	private UserType type;

	/**
	 * The setter stores the caller's set itself and the getter returns that same reference, so a
	 * change made through either side is seen by the other.
	 */
	private Set<Authority> authoritySet;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSalt() {
		return salt;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	public UserState getState() {
		return state;
	}

	public void setState(UserState state) {
		this.state = state;
	}

	public UserType getType() {
		return type;
	}

	public void setType(UserType type) {
		this.type = type;
	}

	public Set<Authority> getAuthoritySet() {
		return authoritySet;
	}

	public void setAuthoritySet(Set<Authority> authoritySet) {
		this.authoritySet = authoritySet;
	}
}
