/*
 * Chooses and caches one property-name adapter for the whole process. setValues decides from a
 * property source whether UAP naming applies and hands the source to the adapter, and getKey
 * translates names through that adapter. The adapter is created on first use and never replaced,
 * so setValues must run before the first getKey.
 */
package com.syrotro.ecp.core.boot.web.property;

import org.springframework.core.env.EnumerablePropertySource;

/**
 * 提供属性名，参数名等的处理类，目的是用来兼容旧版本标准化UAP的配置
 * 
 */
public class PropertyNameHandler {
	/**
	 * 用来判断启动的是标准化UAP还是UAP+
	 */
	private static final String UAPPROPERTY_APPLICATIONNAME="spring.application.name";
	private static boolean isUAP = false;
	private static IPropertynameAdaper adaper;

	private static IPropertynameAdaper getAdaper() {

		if (adaper == null) {
			if (isUAP) {
				adaper = new UAPPropertynameAdaper();
			} else {
				adaper = new DefaultPropertynameAdaper();
			}
		}
		return adaper;
	}

	public static  String getKey(String propertyName) {
		return getAdaper().getActualPropertyname(propertyName);
	}
	
	/**
	 * 根据属性源中是否含有应用名判断是否为UAP，并通过对应的适配器设置属性值
	 * 
	 * @param eps
	 */
	public static void setValues(EnumerablePropertySource<?> eps) {
		if (eps != null) {
			// A null source leaves the previous flag unchanged.
			isUAP = eps.containsProperty(UAPPROPERTY_APPLICATIONNAME);
		}

		getAdaper().setValues(eps);
	}

	public static boolean isUap() {
		return isUAP;
	}
}
