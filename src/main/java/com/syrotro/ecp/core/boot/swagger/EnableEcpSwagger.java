package com.syrotro.ecp.core.boot.swagger;

import com.syrotro.ecp.core.boot.swagger.service.SwaggerConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
@Import(SwaggerConfiguration.class)
public @interface EnableEcpSwagger {
	/**
	 * SwaggerConfiguration copies this into the basePackage system property. A blank value leaves
	 * the default "com.syrotro" in use.
	 */
	public String basePackage() default "com.syrotro";
}
