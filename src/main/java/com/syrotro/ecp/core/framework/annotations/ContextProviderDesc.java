/*
 * Source-only descriptor for types, carrying a caption and a provider type string. It is discarded
 * at compile time, so reflection cannot see it.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据上下文提供者
 *
 */
@Target({ ElementType.TYPE })
@Retention(value = RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface ContextProviderDesc {
	// These are the named values for the type attribute, and TYPE_BIZ supplies its default.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

	/**
	 * 名称
	 * 
	 * @return 名称
	 */
	String caption() default "";

	/**
	 * 真实提供者的类型
	 * 
	 * @return 类型
	 */
	String type() default TYPE_BIZ;
}
