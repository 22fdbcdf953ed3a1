/*
 * Prefixes a URL with the server context path unless it already starts with it; null or empty
 * input comes back unchanged.
 */
package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.service.tool.StringUtil;

public class InitUrlUtil {

	/**
	 * 初始化场景地址
	 * @param url
	 * @return
	 */
	public static String initWebContextPath(String url) {
		String webPath = MappConst.getServerContextPath();

		String resultUrl = url;
		if (StringUtil.isNotEmptyString(url)) {
			if(url.startsWith(webPath) || url.startsWith("/" + webPath) || (webPath.length() > 1 && ("/" + url).startsWith(webPath))) {
				return resultUrl;
			}
			if(!url.startsWith("/")) {
				resultUrl = "/" + url;
			}
			
			// For example, with path "/app" the URL "x/y" becomes "/x/y" and then "/app/x/y".
			resultUrl = webPath + resultUrl;
		}
		return resultUrl;
	}
}
