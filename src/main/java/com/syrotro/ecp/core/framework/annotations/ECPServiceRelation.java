/*
 * Source-only method descriptor for a relation between services: the relation and service
 * identity, producer, consumer and returned message. It holds seven strings defaulting to empty.
 */
package com.syrotro.ecp.core.framework.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务间关系标注<br>
 * 
 * 用于service实现代码上
 *
 */
@Target(value = {ElementType.METHOD})
@Retention(value = RetentionPolicy.SOURCE)
@Documented
@Inherited
public @interface ECPServiceRelation {
	// Implicitly public static final constants, readable from any code as
	// ECPServiceRelation.TYPE_BIZ and TYPE_JAVA.
	static final String TYPE_BIZ = "biz";
	static final String TYPE_JAVA = "java";

	/**
	 * 服务关系ID
	 */
	String ygRelationId() default "";
	
	/**
	 * 服务ID
	 */
	String ygServiceId() default "";
	
	/**
	 * 服务编码
	 */
	String ygServiceCode() default "";
	
	/**
	 * 服务名称
	 */
	String ygServiceName() default "";
	
	/**
	 * 生产方
	 */
	String ygServiceProducer() default "";

	/**
	 * 消费方名称
	 */
	String ygServiceConsumer() default "";
	
	/**
	 * 返回服务信息
	 */
	String ygReturnMsg() default "";

}
