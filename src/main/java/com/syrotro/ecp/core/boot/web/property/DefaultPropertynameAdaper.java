package com.syrotro.ecp.core.boot.web.property;

import org.springframework.core.env.EnumerablePropertySource;

/**
 * Keeps the property names as they are and copies the source's values into system properties.
 */
public class DefaultPropertynameAdaper implements IPropertynameAdaper {

	public String getActualPropertyname(String propertyName) {
		return propertyName;
	}

	@Override
	public void setValues(EnumerablePropertySource<?> eps) {
		for (String propertyName : eps.getPropertyNames()) {
			Object value = eps.getProperty(propertyName);
			// An existing system property (a -D value) is never overwritten.
			if (value != null && System.getProperty(propertyName) == null) {
				System.setProperty(propertyName, "" + value);
			}
		}
	}
}
