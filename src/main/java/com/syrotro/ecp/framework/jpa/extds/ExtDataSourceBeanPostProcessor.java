/*
 * After each bean is initialized, replaces it with a CGLIB proxy when the processor is enabled and
 * the bean has public methods covered by ExtDataSource. Only @RestController classes can qualify.
 * Other beans, and every bean when the processor is disabled, pass through unchanged. The
 * before-initialization hook does nothing.
 */
package com.syrotro.ecp.framework.jpa.extds;

import com.syrotro.ecp.framework.config.ConditionalOnMissingProperty;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnMissingProperty("necp.ext-datasource.provider")
public class ExtDataSourceBeanPostProcessor implements BeanPostProcessor {
	/**
	 * Computed once in the constructor: true only when ServerProps has a non-null
	 * necp.ext-datasource.provider.
	 */
	private boolean enabled = false;
	
	public ExtDataSourceBeanPostProcessor() {
		enabled = (ServerProps.getProperty("necp.ext-datasource.provider") != null);
	}
	
	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		if ( !enabled ) {
			return bean;
		}
		// A null or empty map means the bean is not a @RestController or has no covered method, so
		// the original bean is kept.
		Map<Method, ExtDataSource> methods = ExtDataSourceBeanProxy.getUseExtDsMethods(bean);
		if ( methods == null || methods.size()==0 ) {
			return bean;
		}

		// A new interceptor is created for each bean, because it stores that bean as its call
		// target.
		ExtDataSourceBeanProxy proxy = new ExtDataSourceBeanProxy();
		return proxy.createProxyObject(bean, methods);
	}

}
