/*
 * Source-only method descriptor with twelve string attributes, each defaulting to empty. They
 * cover the module, the service's identity and area, its description, extraction point, replaced
 * function, rules, input, output and related entity.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 异构平台服务标注<br>
 * 
 * 用于service实现代码上
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface ECPService {
	// Implicitly public static final constants, readable from any code as ECPService.TYPE_BIZ and
	// ECPService.TYPE_JAVA.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

	/**
	 * 所属功能模块
	 */
	String ygAppModule() default "";
	
	/**
	 * 所属功能ID
	 */	String ygServiceId() default "";

	/**
	 * 服务ID
	 */
	String ygServiceCode() default "";
	
	/**
	 * 服务名称
	 */
	String ygServiceName() default "";
	
	/**
	 * 服务区
	 */
	String ygServiceArea() default "";
	
	/**
	 * 服务描述
	 */
	String ygServiceDes() default "";
	
	/**
	 * 抽取点
	 */
	String ygServicePoint() default "";
	
	/**
	 * 替换的功能
	 */
	String ygNoFunction() default "";
	
	/**
	 * 规则设定
	 */
	String ygRuleDesign() default "";
	
	/**
	 * 输入
	 */
	String ygInput() default "";
	
	/**
	 * 输出
	 */
	String ygOutput() default "";
	
	/**
	 * 与实体间的关系
	 */
	String ygRelatedEntity() default "";

}
