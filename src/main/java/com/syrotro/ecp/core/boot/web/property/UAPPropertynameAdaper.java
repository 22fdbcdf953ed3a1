/*
 * Translates Spring Boot property names to the older UAP names and copies values into JVM system
 * properties under those older names. getActualPropertyname looks a name up in a fixed static
 * table, and setValues applies it to every name in a property source.
 */
package com.syrotro.ecp.core.boot.web.property;

import java.util.HashMap;
import java.util.Map;

import org.springframework.core.env.EnumerablePropertySource;

public class UAPPropertynameAdaper implements IPropertynameAdaper {
	/**
	 * Filled once by the static block, with Spring Boot names as keys and older names as values,
	 * and only read afterwards.
	 */
	private static Map<String, String> nameAdaperMap = new HashMap<String, String>();
	
	static {
		//以下springboot属性名映射为旧版本属性名
		nameAdaperMap.put("eureka.client.serviceUrl.defaultZone", "mapp.serviceRegisterUrl");
		// This name maps to itself and is kept as is; PropertyNameHandler looks for it to detect
		// UAP.
		nameAdaperMap.put("spring.application.name", "spring.application.name");
		nameAdaperMap.put("spring.datasource.url", "jdbc.url");
		nameAdaperMap.put("spring.datasource.username", "jdbc.username");
		nameAdaperMap.put("spring.datasource.password", "jdbc.password");
		nameAdaperMap.put("spring.datasource.driver-class-name", "jdbc.driver");
		nameAdaperMap.put("spring.datasource.maxActive", "jdbc.maxActive");
		nameAdaperMap.put("spring.datasource.initialSize", "jdbc.initialSize");
		nameAdaperMap.put("spring.datasource.maxWait", "jdbc.maxWait");
		nameAdaperMap.put("spring.datasource.maxIdle", "jdbc.maxIdle");
		nameAdaperMap.put("spring.datasource.minIdle", "jdbc.minIdle");
		nameAdaperMap.put("spring.datasource.timeBeteenEvictionRunsMillis", "jdbc.timeBetweenEvictionRunsMillis");//旧的版本使用的名称有错
		nameAdaperMap.put("spring.datasource.minEvictableIdelTimeMillis", "jdbc.minEvictableIdleTimeMillis");//旧的版本使用的名称有错
		nameAdaperMap.put("spring.datasource.validationQuery", "jdbc.validationQuery");
		nameAdaperMap.put("spring.datasource.testWhileIdle", "jdbc.testWhileIdle");
		nameAdaperMap.put("spring.datasource.testOnBorrow", "jdbc.testOnBorrow");
		
		nameAdaperMap.put("logging.path", "log.path");
		nameAdaperMap.put("logging.level.root", "log.root.level");
	}

	public String getActualPropertyname(String propertyName) {
		String retPropertyName = nameAdaperMap.get(propertyName);
		// Names missing from the table pass through unchanged, so server.port stays server.port.
		if (retPropertyName == null) {
			return propertyName;
		} else {
			return retPropertyName;
		}
	}

	@Override
	public void setValues(EnumerablePropertySource<?> eps) {
		String[] propertyNames = eps.getPropertyNames();
		for (String propertyName : propertyNames) {
			String actualPropertyName = getActualPropertyname(propertyName);
			Object value = null;
			// When both names exist, the older name wins. For spring.datasource.url with jdbc.url
			// also in the source, the value under jdbc.url is used.
			if (eps.containsProperty(actualPropertyName)) {
				value = eps.getProperty(actualPropertyName);
			}else {
				value = eps.getProperty(propertyName);
			}
			
			// Existing system properties are never overwritten, and the value is stored in its
			// string form.
			if (value != null && System.getProperty(actualPropertyName) == null) {
				System.setProperty(actualPropertyName, "" + value);
			}
		}
	}
}
