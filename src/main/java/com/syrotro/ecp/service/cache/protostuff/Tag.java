/*
 * Field annotation kept at runtime so reflection can read it: a required int value, plus alias
 * defaulting to empty and groupFilter defaulting to zero.
 */
package com.syrotro.ecp.service.cache.protostuff;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The tag number of a field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Tag
{
	
	int value();
	
	String alias() default "";
	
	int groupFilter() default 0;
}
