/*
 * Runtime type annotation that TopicRole.registerServiceTopic(Class) reads to bind a service class
 * under the uppercase key classId_typeId.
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
* @ClassName: Topic 
* @Description: 用于框架级管理器与场景管理器的绑定, 具有classId与typeId注解的服务类会注册到TopicRole的topicCache中完成topic的绑定，classId与typeId必须填写，其中typeId可以填写*；
*
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Topic {

	String classId();

	/**
	 * A "*" here is matched by the classId_* fallback in TopicRole's lookups.
	 */
	String typeId();
	
	String alias() default "";
	
	boolean publishBCP() default false;
	
	boolean publishRM() default false;
}
