/*
 * Marks the main class with an embedded server context path and port, which
 * CommonServletContextListener applies only where none is configured already.
 */
package com.syrotro.ecp.core.boot.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Configuration
public @interface EmbeddedServer {
	public String contextPath() default "/test";
	public int port() default 8080;
}
