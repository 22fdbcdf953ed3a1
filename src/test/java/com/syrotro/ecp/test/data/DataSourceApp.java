package com.syrotro.ecp.test.data;

import com.syrotro.ecp.core.boot.datasource.DataSource;
import com.syrotro.ecp.core.boot.run.ApplicationBuilder;
import com.syrotro.ecp.core.boot.web.EnableEcpWebMvc;
import com.syrotro.ecp.core.boot.web.security.EnableEcpSecurity;
import com.syrotro.ecp.core.boot.web.session.EnableEcpSession;
import com.syrotro.ecp.framework.jndi.JNDIUtil;
import com.syrotro.ecp.framework.jndi.JndiConst;

import com.alibaba.druid.pool.DruidDataSource;

/**
 * Application's annotations plus @DataSource, as a user's root-context source. MariaDbProgram
 * starts it in a process of its own over MariaDB; after the start it prints what the JNDI name holds.
 */
@EnableEcpSession
@EnableEcpSecurity
@EnableEcpWebMvc
@DataSource
public class DataSourceApp {

	public static void main(String[] args) throws Exception {
		new ApplicationBuilder(DataSourceApp.class).run(args);
		Object bound = JNDIUtil.getJndiObject(JndiConst.JNDI_DEFAULT_MAIN);
		System.out.println("JNDI " + JndiConst.JNDI_DEFAULT_MAIN + " -> "
				+ (bound instanceof DruidDataSource ? ((DruidDataSource) bound).getUrl() + " maxActive " + ((DruidDataSource) bound).getMaxActive()
						: String.valueOf(bound)));
	}
}
