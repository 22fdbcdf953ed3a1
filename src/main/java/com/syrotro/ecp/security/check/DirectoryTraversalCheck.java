/*
 * Rejects request URIs that would list a directory under /webres or reach anything containing
 * /WEB-INF. Two starter scripts are let through first.
 */
package com.syrotro.ecp.security.check;

import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import javax.servlet.http.HttpServletRequest;

public class DirectoryTraversalCheck implements ISecurityCheck {

	public boolean doAction(HttpServletRequest newRequest) {
		String uri = newRequest.getRequestURI();
		if (uri.equals("/assets/scripts/ecp.starter.js")||uri.equals("/assets/scripts/require.js")) {
			return true;
		}
		if (uri.startsWith("/webres")) {
			if(!uri.toLowerCase().endsWith("servlet")){
				int index = uri.lastIndexOf("/");
				// The last segment keeps its leading slash: "/webres/img/" gives "/", which has no
				// dot and is refused, while "/webres/a.png" passes.
				String type = uri.substring(index);
				if (type.indexOf(".") == -1) {
					// 目录请求 这里要注意page页面不能是目录
					SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在webres资源目录泄露攻击");
					return false;
				}
			}			
		}
		if (uri.indexOf("/WEB-INF") > -1) {
			SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在WEB-INF目录泄露攻击");
			return false;
		}
		return true;
	}
}
