package com.syrotro.necp.core.service.exposedapi;

import org.springframework.beans.factory.FactoryBean;

/**
 * Makes the proxy of one @ExposedApiClient interface (type), calling the service at url (the
 * annotation's target) through MappService.
 */
class ExposedApiClientFactoryBean implements FactoryBean<Object> {

	private String name;
	private Class<?> type;
	private String url;

	@Override
	public Object getObject() {
		return new DefaultInvocationHandlerFactory().create(url, type);
	}

	@Override
	public Class<?> getObjectType() {
		return type;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Class<?> type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
