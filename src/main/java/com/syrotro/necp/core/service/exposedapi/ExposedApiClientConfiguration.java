/*
 * Registers, as a bean, the post-processor that handles @ExposedApiClient interfaces.
 */
package com.syrotro.necp.core.service.exposedapi;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 自动装载配置
 */
@Configuration
public class ExposedApiClientConfiguration {

    // 处理ExposedApiClient相关
    @Bean
    public static BeanFactoryPostProcessor exposedApiClientBeanFactoryPostProcessor() {
        // The method is static so Spring can create this post-processor without first
        // instantiating the configuration class.
        return new ExposedApiClientBeanFactoryPostProcessor();
    }
}
