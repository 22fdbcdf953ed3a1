/*
 * Scans a package for classes annotated with the Servlet @WebFilter, @WebServlet or @WebListener
 * and turns each into a Spring Boot registration bean definition named after the class. The
 * embedded container then picks these up. A class gets a filter registration if it has @WebFilter,
 * otherwise a servlet one if it has @WebServlet, otherwise a listener one. A filter's @Order sets
 * its place in the chain, and a bean definition that already has the chosen name is left as it is.
 */
package com.syrotro.ecp.core.boot.web;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.DispatcherType;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletListenerRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.annotation.Order;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

/**
 * Registers the @WebFilter, @WebServlet and @WebListener classes under a package with the
 * embedded container, as registration beans that carry the annotations' attributes. A filter's
 * @Order decides its place in the chain.
 */
public class WebComponentsBeanFactoryPostProcessor implements BeanFactoryPostProcessor {
	private static final Logger LOGGER = LoggerFactory.getLogger(WebComponentsBeanFactoryPostProcessor.class);

	/**
	 * Root package given to the classpath scanner; its subpackages are scanned too.
	 */
	private final String basePackage;

	public WebComponentsBeanFactoryPostProcessor(String basePackage) {
		this.basePackage = basePackage;
	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The cast needs a factory that also accepts new definitions; any other factory makes this
		// throw ClassCastException.
		BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;
		// Passing false turns off the default @Component filter, so only the three servlet
		// annotations below select classes.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(WebFilter.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(WebServlet.class));
		scanner.addIncludeFilter(new AnnotationTypeFilter(WebListener.class));
		for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
			Class<?> cls = ClassUtils.resolveClassName(candidate.getBeanClassName(), beanFactory.getBeanClassLoader());
			// The name comes from the simple class name: AuthFilter becomes
			// authFilterRegistration. Two classes with the same simple name in different packages
			// get the same name, so only the first one found is registered.
			String name = StringUtils.uncapitalize(cls.getSimpleName()) + "Registration";
			// A definition already under this name, declared elsewhere or added earlier in this
			// loop, takes priority and the class is skipped.
			if (registry.containsBeanDefinition(name)) {
				continue;
			}
			BeanDefinitionBuilder builder;
			WebFilter filter = cls.getAnnotation(WebFilter.class);
			WebServlet servlet = cls.getAnnotation(WebServlet.class);
			if (filter != null) {
				builder = BeanDefinitionBuilder.rootBeanDefinition(FilterRegistrationBean.class);
				// The filter is given as an inner bean definition of the class itself, so Spring
				// creates the instance while it builds the registration bean.
				builder.addPropertyValue("filter", BeanDefinitionBuilder.rootBeanDefinition(cls).getBeanDefinition());
				// Without a filterName, the fully qualified class name is used.
				builder.addPropertyValue("name", StringUtils.hasText(filter.filterName()) ? filter.filterName() : cls.getName());
				builder.addPropertyValue("urlPatterns", urlPatterns(filter.value(), filter.urlPatterns()));
				builder.addPropertyValue("servletNames", Arrays.asList(filter.servletNames()));
				builder.addPropertyValue("initParameters", initParameters(filter.initParams()));
				builder.addPropertyValue("asyncSupported", filter.asyncSupported());
				builder.addPropertyValue("dispatcherTypes", dispatcherTypes(filter.dispatcherTypes()));
				// findAnnotation also looks at superclasses and interfaces; without @Order, the
				// registration bean's own default order applies.
				Order order = AnnotationUtils.findAnnotation(cls, Order.class);
				if (order != null) {
					builder.addPropertyValue("order", order.value());
				}
			}
			else if (servlet != null) {
				builder = BeanDefinitionBuilder.rootBeanDefinition(ServletRegistrationBean.class);
				builder.addPropertyValue("servlet", BeanDefinitionBuilder.rootBeanDefinition(cls).getBeanDefinition());
				builder.addPropertyValue("name", StringUtils.hasText(servlet.name()) ? servlet.name() : cls.getName());
				builder.addPropertyValue("urlMappings", urlPatterns(servlet.value(), servlet.urlPatterns()));
				builder.addPropertyValue("initParameters", initParameters(servlet.initParams()));
				builder.addPropertyValue("asyncSupported", servlet.asyncSupported());
				// The annotation's value is kept as it is, -1 when it is not set.
				builder.addPropertyValue("loadOnStartup", servlet.loadOnStartup());
			}
			else {
				// Any candidate with neither @WebFilter nor @WebServlet ends up here and is
				// registered as a listener.
				builder = BeanDefinitionBuilder.rootBeanDefinition(ServletListenerRegistrationBean.class);
				builder.addPropertyValue("listener", BeanDefinitionBuilder.rootBeanDefinition(cls).getBeanDefinition());
			}
			registry.registerBeanDefinition(name, builder.getBeanDefinition());
			LOGGER.info("register web component " + cls.getName());
		}
	}

	private static String[] urlPatterns(String[] value, String[] urlPatterns) {
		// value and urlPatterns are aliases, so value wins when it is non-empty: value {"/a"} with
		// urlPatterns {"/b"} gives {"/a"}.
		return value.length > 0 ? value : urlPatterns;
	}

	private static Map<String, String> initParameters(WebInitParam[] params) {
		// LinkedHashMap keeps the declaration order; a repeated name keeps its last value.
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (WebInitParam param : params) {
			map.put(param.name(), param.value());
		}
		return map;
	}

	private static EnumSet<DispatcherType> dispatcherTypes(DispatcherType[] types) {
		// No types means REQUEST only; EnumSet.copyOf needs a non-empty collection, which the
		// length check guarantees.
		return types.length == 0 ? EnumSet.of(DispatcherType.REQUEST) : EnumSet.copyOf(Arrays.asList(types));
	}
}
