package com.syrotro.ecp.framework.login;

/**
 * The login pages of the sign-in in use; found through the SPI (ClassUtil.findObjectByInterface).
 */
public interface ILoginConfigService {

	/** The login page path, e.g. "/default/login.html". */
	String getLoginPage();

	/** The page shown after a successful login. */
	String getLoginSuccessPage();

	/** The page that processes the login form. */
	String getLoginProcessingHtml();
}
