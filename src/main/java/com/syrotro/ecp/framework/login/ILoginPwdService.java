package com.syrotro.ecp.framework.login;

/**
 * Checks a password typed at sign-in against the stored one.
 */
public interface ILoginPwdService {

	boolean isPasswordValid(String encPass, CharSequence rawPass);

	/** The password as sent by the client, decoded. */
	String doDecode(String password);
}
