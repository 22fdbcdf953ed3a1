package com.syrotro.ecp.framework.security.user;

/**
 * State of a user account.
 */
public enum UserState {
	USING
}
