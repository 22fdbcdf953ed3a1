/*
 * Source-only type descriptor with a caption, a description and a type string defaulting to the
 * biz constant, discarded after compilation.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface RoleDesc {
	// The type attribute accepts any string; these two constants are the named choices, and
	// TYPE_BIZ supplies the default.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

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

	/**
	 * 真实角色的类型
	 * 
	 * @return 类型
	 */
	String type() default TYPE_BIZ;
}
