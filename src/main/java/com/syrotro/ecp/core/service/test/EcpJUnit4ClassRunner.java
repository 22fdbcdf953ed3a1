package com.syrotro.ecp.core.service.test;

import com.syrotro.ecp.core.boot.web.property.PropertyNameHandler;
import com.syrotro.ecp.framework.util.AppServerUtil;

import java.io.IOException;

import org.junit.runners.model.InitializationError;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.ResourcePropertySource;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The JUnit 4 runner of ECP test cases: a SpringJUnit4ClassRunner that, before the test's context is made,
 * copies the program's settings (application.properties) into the system properties as the program's start
 * does (a value already set wins), sets the application server from a MockServletContext where no servlet
 * listener has set it (the data beans read it), and makes that context with the profile "ecp-test", under which
 * META-INF/ecp-spring/ecp-core.xml takes in the root context's data beans that the program's
 * DispatcherServlet context finds in its parent.
 */
public class EcpJUnit4ClassRunner extends SpringJUnit4ClassRunner {

	public static final String TEST_PROFILE = "ecp-test";

	private static final String ACTIVE_PROFILES = "spring.profiles.active";

	private static final String SETTINGS = "application.properties";

	public EcpJUnit4ClassRunner(Class<?> clazz) throws InitializationError {
		super(clazz);
	}

	/**
	 * The context is made (or taken from the cache) while the test instance is prepared; the profile is
	 * active for that time only, so that no other context of the JVM takes it.
	 */
	@Override
	protected Object createTest() throws Exception {
		loadSettings();
		String active = System.getProperty(ACTIVE_PROFILES);
		System.setProperty(ACTIVE_PROFILES, active == null || active.isEmpty() ? TEST_PROFILE : active + "," + TEST_PROFILE);
		try {
			return super.createTest();
		}
		finally {
			if (active == null) {
				System.clearProperty(ACTIVE_PROFILES);
			}
			else {
				System.setProperty(ACTIVE_PROFILES, active);
			}
		}
	}

	private static synchronized void loadSettings() throws IOException {
		ClassPathResource settings = new ClassPathResource(SETTINGS);
		if (settings.exists()) {
			PropertyNameHandler.setValues(new ResourcePropertySource("applicationConfig: [classpath:/" + SETTINGS + "]", settings));
		}
		if (AppServerUtil.getAppServer() == null) {
			AppServerUtil.initAppServer(new MockServletContext());
		}
	}
}
