package com.syrotro.ecp.core.boot.datasource;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 用于定义系统默认数据库的注解。
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Documented
@Import(DataSourceConfiguration.class)
@Configuration
public @interface DataSource {
	
	/** 数据库驱动类 */
	String driver() default "";
	
	/** 数据库连接地址 */
	String url() default "";
	
	/** 用户名 */
	String username() default "";
	
	/** 密码 */
	String password() default "";
}
