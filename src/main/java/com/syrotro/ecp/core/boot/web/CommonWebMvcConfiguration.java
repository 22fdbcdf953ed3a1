package com.syrotro.ecp.core.boot.web;

import com.syrotro.ecp.framework.interceptor.CommonInterceptor;
import com.syrotro.ecp.framework.interceptor.SwaggerInterceptor;
import com.syrotro.ecp.framework.rest.json.CommonHttpMessageConverter;
import com.syrotro.ecp.framework.rest.json.CommonStringHttpMessageConverter;
import com.syrotro.ecp.framework.rest.json.FastJsonMessageConverter;

import java.nio.charset.Charset;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

/**
 * The MVC setup of the DispatcherServlet's context: the interceptors, the message converters
 * (the string converter, then fastjson, then Jackson) and the static resources. The servlet's
 * context (META-INF/ecp-spring/ecp-web.xml) takes it up through DelegatingWebMvcConfiguration.
 */
@Configuration
public class CommonWebMvcConfiguration extends WebMvcConfigurerAdapter {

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
		registry.addInterceptor(new SwaggerInterceptor()).addPathPatterns("/swagger-ui.html", "/swagger-resources/**",
				"/v2/api-docs/**", "/webjars/springfox-swagger-ui/**");
		registry.addInterceptor(new CommonInterceptor()).addPathPatterns("/**");
	}

	@Override
	public void addResourceHandlers(ResourceHandlerRegistry registry) {
		registry.addResourceHandler("/**").addResourceLocations("classpath:/META-INF/resources/", "classpath:/resources/",
				"classpath:/static/", "classpath:/public/");
	}
}
