/*
 * A Spring condition annotation. Its nested Condition reads the property name from the annotation,
 * looks it up through ServerProps, which reads the system properties, and matches when the value
 * is absent or empty.
 */
package com.syrotro.ecp.framework.config;

import com.syrotro.ecp.framework.cons.ServerProps;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Registers the annotated component only when the server property named by value() has no value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Documented
@Conditional(ConditionalOnMissingProperty.OnMissingPropertyCondition.class)
public @interface ConditionalOnMissingProperty {

	String value();

	/** The condition behind the annotation. */
	class OnMissingPropertyCondition implements Condition {
		@Override
		public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
			// value() has no default, so the attribute is always present and the cast to String
			// holds.
			Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnMissingProperty.class.getName());
			String name = (String) attributes.get("value");
			// The lookup goes to the system properties, not the Spring Environment, so a value
			// found only in a Spring property source does not count.
			String value = ServerProps.getProperty(name);
			// An empty value counts as missing: -Dname= still lets the component register.
			return value == null || value.length() == 0;
		}
	}
}
