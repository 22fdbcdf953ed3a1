package com.syrotro.ecp.test.bootoptions;

import com.syrotro.ecp.core.boot.cors.EnableEcpCors;
import com.syrotro.ecp.core.boot.run.ApplicationBuilder;
import com.syrotro.ecp.core.boot.swagger.EnableEcpSwagger;
import com.syrotro.ecp.core.boot.web.EnableEcpWebMvc;
import com.syrotro.ecp.core.boot.web.security.EnableEcpSecurity;
import com.syrotro.ecp.core.boot.web.session.EnableEcpSession;

/**
 * A user's application class as the README shows it: Application's annotations plus CORS and
 * Swagger (documenting the test packages). BootOptionsTest starts it in a process of its own.
 */
@EnableEcpSession
@EnableEcpSecurity
@EnableEcpWebMvc
@EnableEcpCors
@EnableEcpSwagger(basePackage = "com.syrotro.ecp.test")
public class OptionsApp {

	public static void main(String[] args) throws Exception {
		new ApplicationBuilder(OptionsApp.class).run(args);
	}
}
