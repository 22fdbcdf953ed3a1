/*
 * Base for JUnit tests that run with EcpJUnit4ClassRunner and load the four listed Spring XML
 * files from every matching classpath location.
 */
package com.syrotro.ecp.core.service.test;

import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;

@RunWith(EcpJUnit4ClassRunner.class)
@ContextConfiguration(locations={"classpath*:/META-INF/ecp-spring/ecp-core.xml",
								 "classpath*:/META-INF/ecp-spring/ecp.orm.xml",
								 "classpath*:/META-INF/ecp-spring/ecp.service.xml",
								 "classpath*:/META-INF/ecp-spring/ecp.i18n.xml"})
public class EcpBaseTestCase {
	
	

}
