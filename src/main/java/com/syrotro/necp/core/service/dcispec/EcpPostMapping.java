/*
 * Meta-annotation that marks a method as a POST request mapping: Spring reads it as a
 * RequestMapping whose method is POST, and value() gives the path.
 */
package com.syrotro.necp.core.service.dcispec;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * A POST request mapping of a service method: the path is value().
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = RequestMethod.POST)
public @interface EcpPostMapping {

	/**
	 * Through the alias, a path set here becomes RequestMapping's value when Spring merges the
	 * annotations.
	 */
	@AliasFor(annotation = RequestMapping.class, attribute = "value")
	String[] value() default {};
}
