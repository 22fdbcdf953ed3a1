/*
 * Deprecated runtime type annotation that is itself marked @Configuration. It imports nothing, and
 * its single attribute, debug, defaults to false.
 */
package com.syrotro.ecp.core.boot.web.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

@Deprecated
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Configuration
public @interface EnableEcpSecurity {
	public boolean debug() default false;
}
