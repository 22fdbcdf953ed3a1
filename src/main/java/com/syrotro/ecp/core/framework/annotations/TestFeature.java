/*
 * Runtime-retained method annotation that tags a test method with feature names, which can be read
 * back through reflection.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
* @ClassName: TestFeature 
* @Description: 测试用例名称注解，用于功能测试生成
*
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface TestFeature {

	/**
	 * Omitting feature yields an empty array, never null.
	 */
	String[] feature() default {};
}
