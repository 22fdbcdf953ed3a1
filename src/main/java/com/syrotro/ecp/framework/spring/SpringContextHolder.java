package com.syrotro.ecp.framework.spring;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Holds the program's root application context. The Initializer, listed in
 * META-INF/spring.factories, fills it when the SpringApplication creates the context.
 */
public enum SpringContextHolder {
	INSTANCE;

	private volatile ApplicationContext applicationContext;

	public ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext context) {
		this.applicationContext = context;
	}

	public static class Initializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
		@Override
		public void initialize(ConfigurableApplicationContext context) {
			INSTANCE.setApplicationContext(context);
		}
	}
}
