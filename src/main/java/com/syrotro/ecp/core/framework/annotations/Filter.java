package com.syrotro.ecp.core.framework.annotations;

import com.syrotro.ecp.core.framework.types.LogicType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 过滤器，为AOP统一查询条件提供的基础设施;修饰字段为修饰get方法属性的过滤条件，修饰方法为实体获取值的过滤条件；
 */
@Target(value = { ElementType.METHOD, ElementType.FIELD })
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Filter {
	/**
	 * 属性名称;
	 * 
	 * @return
	 */
	String poName() default "";

	/**
	 * 属性过滤模板，替换{0}
	 * 
	 * @return
	 */
	String template() default "{0}=?";

	/**
	 * 属性所属组;
	 * 
	 * @return
	 */
	String groupName() default "";

	/**
	 * 分组的直接连接方式
	 * 
	 * @return
	 */
	LogicType groupJoin() default LogicType.AND;

	/**
	 * 属性顺序;
	 * 
	 * @return
	 */
	int order() default 0;
}
