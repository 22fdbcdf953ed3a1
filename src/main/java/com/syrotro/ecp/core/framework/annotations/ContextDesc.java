package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据上下文，数据来源功能拦截器中构造
 *
 */
@Target(value = { ElementType.METHOD })
@Retention(value = RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface ContextDesc {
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
