/*
 * Imports CommonWebConfiguration and CommonWebMvcConfiguration, so annotating a configuration
 * class brings in the framework's embedded Tomcat, filters and DispatcherServlet setup.
 */
package com.syrotro.ecp.core.boot.web;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import({ CommonWebConfiguration.class, CommonWebMvcConfiguration.class })
public @interface EnableEcpWebMvc {

}
