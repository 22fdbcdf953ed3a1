package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.service.tool.StringUtil;

public class WebInitUrlUtil {
	
	/**
	 * Prefixes the url with the server context path unless it already starts with it.
	 */
	public static String initWebContextPath(String url) {
		String webPath = MappConst.getServerContextPath();
		String resultUrl = url;
		if (StringUtil.isNotEmptyString(url)) {
			// Leave the url alone if it already starts with the context path, with or without a
			// leading slash.
			if ((!url.startsWith(webPath))
					&& (!url.startsWith("/" + webPath))
					&& (webPath.length() <= 1 || !("/" + url).startsWith(webPath))) {
				if (!url.startsWith("/")) {
					resultUrl = "/" + url;
				}
				// For example, context "/ctx" and url "a/b" give "/ctx/a/b".
				resultUrl = webPath + resultUrl;
			}
		}
		return resultUrl;
	}

}
