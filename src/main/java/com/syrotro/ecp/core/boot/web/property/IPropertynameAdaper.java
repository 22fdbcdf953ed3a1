package com.syrotro.ecp.core.boot.web.property;

import org.springframework.core.env.EnumerablePropertySource;

/**
 * 提供属性名，参数名适配器
 * 
 */
public interface IPropertynameAdaper {

	/**
	 * 根据传入的属性名对propertyName进行适配，获得适配后的实际的属性名
	 * @param propertyName
	 * @return 适配后的实际属性名
	 */
	String getActualPropertyname(String propertyName);
	
	/**
	 * 把传入的EnumerablePropertySource对象给类属性
	 * @param eps
	 */
	void setValues(EnumerablePropertySource<?> eps);
}
