/*
 * Returns the given content unchanged when toMock is set; otherwise delegates to EcpI18nUtil.
 */
package com.syrotro.ecp.component.unstructure;

import com.syrotro.ecp.service.tool.EcpI18nUtil;

public final class EcpI18nUtilProxy {
	
	protected static boolean toMock = false;
	
	public static String localizedString(String key, String content) {
		if (toMock )
			return content;
		return EcpI18nUtil.localizedString(key, content );
	}
	
}
