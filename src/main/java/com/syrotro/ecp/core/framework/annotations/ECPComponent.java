/*
 * Source-only method descriptor holding nine free-text string attributes about a component, each
 * defaulting to empty; none survive compilation.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 异构平台组件标注
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface ECPComponent {
	// Annotation members like these are implicitly public static final, so any code can read them
	// as ECPComponent.TYPE_BIZ and ECPComponent.TYPE_JAVA.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

	/**
	 * 功能ID
	 */
	String ygComponentId() default "";
	
	/**
	 * 功能编码
	 */
	String ygComponentCode() default "";
	
	/**
	 * 功能名
	 */
	String ygComponentName() default "";

	/**
	 * 组件描述信息
	 * 
	 * @return 描述信息
	 */
	String ygComponentDes() default "";
	
	/**
	 * 业务组件ID
	 */
	String ygRefComponentId() default "";
	
	/**
	 * 抽取点
	 */
	String ygComponentPoint() default "";
	
	/**
	 * 替换功能
	 */
	String ygNoFunction() default "";
	
	/**
	 * 规则设定
	 */
	String ygRuleDesign() default "";
	
	/**
	 * 相关实体
	 */
	String ygRelatedEntity() default "";

}
