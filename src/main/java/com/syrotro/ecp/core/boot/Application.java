/*
 * Entry point: main passes this class, carrying its three Ecp enable annotations, to
 * ApplicationBuilder and runs it with the command-line arguments.
 */
package com.syrotro.ecp.core.boot;

import com.syrotro.ecp.core.boot.run.ApplicationBuilder;
import com.syrotro.ecp.core.boot.web.EnableEcpWebMvc;
import com.syrotro.ecp.core.boot.web.security.EnableEcpSecurity;
import com.syrotro.ecp.core.boot.web.session.EnableEcpSession;

@EnableEcpSession
@EnableEcpSecurity
@EnableEcpWebMvc
public class Application {

    public static void main(String[] args) throws Exception {
        new ApplicationBuilder(Application.class).run(args);
    }

}
