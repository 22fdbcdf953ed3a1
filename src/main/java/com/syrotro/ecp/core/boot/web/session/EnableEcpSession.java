/*
 * Placed on a configuration class to import HttpSessionConfiguration, which reads this
 * annotation's two attributes: the session timeout in seconds (default 1800) and the cache name
 * (default "sessions").
 */
package com.syrotro.ecp.core.boot.web.session;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(HttpSessionConfiguration.class)
@Configuration
public @interface EnableEcpSession {
	
	int maxInactiveIntervalInSeconds() default 1800;

	String cacheName() default "sessions";
}
