/*
 * Runtime annotation for types that carries a service's registration settings: registry URL,
 * region, application and service names, gateway, context path and port. Because it is
 * meta-annotated with Spring's @Configuration, annotated classes are also treated as configuration
 * classes.
 */
package com.syrotro.ecp.core.mapp;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;

@Retention (value = RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Configuration
public @interface MicroService {

	//1.服务注册请求路径，即注册节点
	public String serviceRegisterUrl() default "";
	
	//2.服务注册时候的标志
	public String region() default "";
	
	//应用名
	public String name() default "";
	
	//服务名
	public String vipAddress() default "";
	
	
	//服务网关地址
	public String gateway() default "";
	
	//服务请求路径
	public String contextPath() default "/test";
	
	//服务端口号
	public int port() default 0;
	
	
}
