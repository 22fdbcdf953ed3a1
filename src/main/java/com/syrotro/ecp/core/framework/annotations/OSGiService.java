package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface OSGiService {

	/**
	 * Specifies the interfaces of the service implementation.
	 * 
	 * @return the class to be used as the service interface
	 */
	Class<?>[] interfaces() default {};

	/**
	 * A list of properties that are needed to be set for the service.
	 */
	String[] properties() default {};

	/**
	 * Ranking of the service.
	 */
	int ranking() default 0;

	/**
	 * webservices: 如果定义了该字段，这这个值如果是true，则表示是webService。
	 * 
	 * @return webservices
	 */
	String webservices() default "";
	
}
