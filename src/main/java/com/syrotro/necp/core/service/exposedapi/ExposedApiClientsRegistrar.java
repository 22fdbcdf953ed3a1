/*
 * Registers a bean definition for each @ExposedApiClient interface that the given scanner finds.
 * Each definition builds the interface's implementation through ExposedApiClientFactoryBean, fed
 * with the annotation's name and target and the interface's class name, and is registered under
 * that class name.
 */
package com.syrotro.necp.core.service.exposedapi;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.util.Assert;

class ExposedApiClientsRegistrar {

    static void registerClients(BeanDefinitionRegistry registry,
                                ClassPathScanningCandidateComponentProvider scanner,
                                String basePackage) {

        Set<BeanDefinition> candidateComponents = scanner.findCandidateComponents(basePackage);

        for (BeanDefinition candidateComponent : candidateComponents) {
            // Candidates without annotation metadata are skipped silently.
            if (candidateComponent instanceof AnnotatedBeanDefinition) {
                AnnotatedBeanDefinition beanDefinition = (AnnotatedBeanDefinition) candidateComponent;
                AnnotationMetadata metadata = beanDefinition.getMetadata();
                // A candidate that is not an interface throws IllegalArgumentException and stops
                // registration of any later candidates.
                Assert.isTrue(metadata.isInterface(), "@ExposedApiClient can only be specified on an interface");
                registerClient(metadata, registry);
            }
        }
    }

    private static void registerClient(AnnotationMetadata annotationMetadata, BeanDefinitionRegistry registry) {
        BeanDefinitionBuilder builder = BeanDefinitionBuilder.
                genericBeanDefinition(ExposedApiClientFactoryBean.class);

        String className = annotationMetadata.getClassName();
        // Read from the class's @ExposedApiClient; name and target have no defaults, so both are
        // always present.
        Map<String, Object> map = annotationMetadata.getAnnotationAttributes(ExposedApiClient.class.getCanonicalName());
        String name = (String) map.get("name");
        builder.addPropertyValue("name", name);
        builder.addPropertyValue("type", className);
        String target = (String) map.get("target");
        // The annotation's target becomes the factory bean's url property.
        builder.addPropertyValue("url", target);

        // Autowiring by type fills any further settable dependencies of the factory bean.
        builder.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
        AbstractBeanDefinition definition = builder.getBeanDefinition();
        // Primary lets injection by the interface type pick this bean even when other beans of
        // that type exist.
        definition.setPrimary(true);

        // The bean name is the fully qualified interface name, with no aliases.
        BeanDefinitionHolder holder = new BeanDefinitionHolder(definition, className, new String[]{});
        BeanDefinitionReaderUtils.registerBeanDefinition(holder, registry);
    }
}
