/*
 * Marks a type or a public method whose calls run with this annotation published in
 * ExtDataSourceContext. ExtDataSourceBeanProxy reads it at runtime: a method annotation with
 * enabled=false falls back to the class annotation, and a disabled class annotation counts as
 * absent.
 */
package com.syrotro.ecp.framework.jpa.extds;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ExtDataSource {
	/**
	 * 是否启用
	 */
	boolean enabled() default true;

	/**
	 * @return 业务域
	 */
	String domain() default "";

	/**
	 * 是否只读备库
	 */
	boolean slave() default false;

	/**
	 * 附加选项
	 */
	String[] additional() default {};
}
