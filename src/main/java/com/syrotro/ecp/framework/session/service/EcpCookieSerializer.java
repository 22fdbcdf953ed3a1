/*
 * Spring Session cookie serializer that turns on Base64 cookie-value encoding when a JVM system
 * property asks for it, otherwise keeping the parent's setting.
 */
package com.syrotro.ecp.framework.session.service;

import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.stereotype.Component;

/**
 * ecp cookie序列化实现，当系统属性springsession.cookie.encode为true时使用Base64进行编码。
 */
@Component
public class EcpCookieSerializer extends DefaultCookieSerializer {

	public EcpCookieSerializer(){
		// Read once at construction, so later property changes have no effect.
		String useBase64Encoding = System.getProperty("springsession.cookie.encode","false");
		// Exact, case-sensitive match, so "TRUE" leaves the setting unchanged.
		if(useBase64Encoding.equals("true")){
			this.setUseBase64Encoding(true);
		}
	}
}
