package com.syrotro.ecp.framework.security.user;

/**
 * Kind of a user account.
 */
public enum UserType {
	MANAGE
}
