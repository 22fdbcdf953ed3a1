package com.syrotro.ecp.core.boot.web;

import com.syrotro.ecp.framework.interceptor.CommonInterceptor;
import com.syrotro.ecp.framework.rest.json.CommonHttpMessageConverter;
import com.syrotro.ecp.framework.rest.json.CommonStringHttpMessageConverter;
import com.syrotro.ecp.framework.rest.json.FastJsonMessageConverter;

import java.nio.charset.Charset;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The MVC setup of the DispatcherServlet's context: the interceptor (the swagger guard is in
 * META-INF/ecp-spring/ecp.swagger.xml), the message converters
 * (the string converter, then fastjson, then Jackson), the static resources and the multipart
 * resolver (Servlet 3 parts, limited by the DispatcherServlet registration's MultipartConfigElement
 * that CommonWebConfiguration builds). The servlet's
 * context (META-INF/ecp-spring/ecp-web.xml) takes it up through DelegatingWebMvcConfiguration.
 */
@Configuration
public class CommonWebMvcConfiguration extends WebMvcConfigurerAdapter {

	/** DispatcherServlet looks it up by this name, in its own context or the parent. */
	@Bean
	public MultipartResolver multipartResolver() {
		return new StandardServletMultipartResolver();
	}

	/**
	 * For springfox, which @EnableEcpSwagger imports into this (root) context: it needs a
	 * RequestMappingInfoHandlerMapping beside it. The controllers are in the DispatcherServlet's context,
	 * whose own springfox (META-INF/ecp-spring/ecp.swagger.xml) lists them and serves /v2/api-docs; there
	 * this mapping comes last, after the resource handler on /**, so it answers nothing.
	 */
	@Bean
	public RequestMappingHandlerMapping swaggerRootHandlerMapping() {
		RequestMappingHandlerMapping mapping = new RequestMappingHandlerMapping();
		mapping.setOrder(Ordered.LOWEST_PRECEDENCE);
		return mapping;
	}

	@Bean
	public CommonStringHttpMessageConverter commonStringHttpMessageConverter() {
		CommonStringHttpMessageConverter converter = new CommonStringHttpMessageConverter();
		converter.setDefaultCharset(Charset.forName("UTF-8"));
		converter.setWriteAcceptCharset(false);
		return converter;
	}

	@Bean
	public FastJsonMessageConverter fastJsonMessageConverter() {
		return new FastJsonMessageConverter();
	}

	@Bean
	public CommonHttpMessageConverter commonHttpMessageConverter() {
		return new CommonHttpMessageConverter();
	}

	@Override
	public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
		converters.add(new ByteArrayHttpMessageConverter());
		converters.add(commonStringHttpMessageConverter());
		converters.add(new ResourceHttpMessageConverter());
		converters.add(fastJsonMessageConverter());
		converters.add(commonHttpMessageConverter());
	}

	@Override
	public void addInterceptors(InterceptorRegistry registry) {
		registry.addInterceptor(new CommonInterceptor()).addPathPatterns("/**");
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/**").addResourceLocations("classpath:/META-INF/resources/", "classpath:/resources/",
				"classpath:/static/", "classpath:/public/");
	}
}
