package com.syrotro.necp.core.service.exposedapi;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * Registers a proxy bean (ExposedApiClientFactoryBean) for every @ExposedApiClient interface under
 * the base package (system property basePackage, default com.syrotro).
 */
class ExposedApiClientBeanFactoryPostProcessor implements BeanFactoryPostProcessor {

	/**
	 * ExposedApiClientConfiguration declares this as a plain BeanFactoryPostProcessor, so the
	 * definitions are registered here, in the bean factory (which is the registry).
	 */
	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		BeanDefinitionRegistry registry = (BeanDefinitionRegistry) beanFactory;
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false) {
			@Override
			protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition) {
				return beanDefinition.getMetadata().isIndependent();
			}
		};
		scanner.addIncludeFilter(new AnnotationTypeFilter(ExposedApiClient.class));
		for (String basePackage : System.getProperty("basePackage", "com.syrotro").split(",")) {
			ExposedApiClientsRegistrar.registerClients(registry, scanner, basePackage.trim());
		}
	}
}
