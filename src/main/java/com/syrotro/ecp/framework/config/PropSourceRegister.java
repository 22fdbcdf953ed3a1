package com.syrotro.ecp.framework.config;

import com.syrotro.ecp.core.boot.web.property.PropertyNameHandler;
import com.syrotro.ecp.framework.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.MutablePropertySources;
import org.springframework.core.env.PropertiesPropertySource;

/**
 * For a start without Spring Boot (web.xml): adds every application.properties on the class path
 * to the context's environment and copies its values into the system properties, as the Boot
 * start does.
 */
public final class PropSourceRegister {

	private static final String LOCATION = "classpath*:application.properties";

	private PropSourceRegister() {
	}

	public static void registerPropSource(ConfigurableApplicationContext applicationContext) {
		MutablePropertySources sources = applicationContext.getEnvironment().getPropertySources();
		for (URL url : ResourceUtil.findResources(LOCATION)) {
			Properties props = new Properties();
			try (InputStream in = url.openStream()) {
				props.load(in);
			}
			catch (IOException e) {
				throw new IllegalStateException("cannot read " + url, e);
			}
			PropertiesPropertySource source = new PropertiesPropertySource("applicationConfig: [" + url + "]", props);
			if (!sources.contains(source.getName())) {
				sources.addLast(source);
				PropertyNameHandler.setValues(source);
			}
		}
	}
}
