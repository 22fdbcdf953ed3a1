package com.syrotro.ecp.core.framework.service;

import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.stereotype.Service;

@Service
public class OSGiServiceBeanPostProcessor extends
		InstantiationAwareBeanPostProcessorAdapter {

	/**
	 * Returns the same bean unchanged, so every bean's initialization proceeds as is.
	 */
	@Override
	public Object postProcessBeforeInitialization(Object bean,
			String beanName) {
		return bean;
	}
}
