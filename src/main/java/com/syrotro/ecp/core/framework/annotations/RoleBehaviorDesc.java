/*
 * Source-only method descriptor with caption and description strings, both empty by default; the
 * compiler discards it, so only readers of the source see it.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface RoleBehaviorDesc {
	/**
	 * 名称
	 * 
	 * @return 名称
	 */
	String caption() default "";

	/**
	 * 描述信息
	 * 
	 * @return 描述信息
	 */
	String description() default "";
}
