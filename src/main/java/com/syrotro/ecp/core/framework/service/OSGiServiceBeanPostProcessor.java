package com.syrotro.ecp.core.framework.service;

import com.syrotro.ecp.core.framework.annotations.TopicRole;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;

import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.stereotype.Service;
import org.springframework.util.ClassUtils;

@Service
public class OSGiServiceBeanPostProcessor extends
		InstantiationAwareBeanPostProcessorAdapter {

	/**
	 * Registers the @Transfer classes of the class path in TransferAccess before the beans are made.
	 */
	public OSGiServiceBeanPostProcessor() {
		TransferAccess.addTransferItem();
	}

	/**
	 * Registers a bean whose class carries @Topic in TopicRole, then returns the same bean
	 * unchanged, so every bean's initialization proceeds as is.
	 */
	@Override
	public Object postProcessBeforeInitialization(Object bean,
			String beanName) {
		TopicRole.registerServiceTopic(ClassUtils.getUserClass(bean));
		return bean;
	}
}
