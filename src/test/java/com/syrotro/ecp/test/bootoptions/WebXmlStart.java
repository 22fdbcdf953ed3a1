package com.syrotro.ecp.test.bootoptions;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Test-only servlet container: an embedded Tomcat deploying the webapp folder given (its
 * WEB-INF/web.xml decides what starts). Arguments: port, webapp folder.
 */
public final class WebXmlStart {

	private WebXmlStart() {
	}

	public static void main(String[] args) throws Exception {
		File webapp = new File(args[1]).getAbsoluteFile();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(webapp.getParentFile(), "tomcat").getPath());
		tomcat.setPort(Integer.parseInt(args[0]));
		tomcat.getConnector();
		Context context = tomcat.addWebapp("", webapp.getPath());
		// the framework comes from the class path, not WEB-INF/lib: no jar scan of it
		((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
		tomcat.start();
		tomcat.getServer().await();
	}
}
