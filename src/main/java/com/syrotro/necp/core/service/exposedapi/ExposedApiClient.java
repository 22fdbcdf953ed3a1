package com.syrotro.necp.core.service.exposedapi;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用来对标注的类生成一个FactoryBean, 其用来生成一个动态代理类
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface ExposedApiClient {
    /**
     * 必填属性!!!
     */
    String name();

    /**
     * 必填属性!!!
     * url中会拼接此target地址用来调用
     */
    String target();
}
