/*
 * Source-only type descriptor that names and describes a service package through two strings
 * defaulting to empty.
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
public @interface ECPServiceDesc {
	// Implicitly public static final constants, readable as ECPServiceDesc.TYPE_BIZ and TYPE_JAVA.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

	/**
	 * 服务包名称
	 */
	String ygServicePackageName() default "";
	
	/**
	 * 服务包描述
	 */
	String ygServicePackageDes() default "";

}
