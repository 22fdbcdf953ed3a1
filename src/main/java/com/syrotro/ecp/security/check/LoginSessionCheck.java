package com.syrotro.ecp.security.check;

import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class LoginSessionCheck implements ISecurityCheck {

    private static final String NOT_SESSIONCHECK_URL = "classpath*:/META-INF/ecp-login/nosecuritycheckurl.properties";

    /**
     * Holds raw, untrimmed lines. An IOException stops the loading but keeps the lines already
     * added.
     */
    private static final Set<String> excludePath = new HashSet<String>();

    static {
	try {
	    List<URL> urls = ResourceUtil.findResources(NOT_SESSIONCHECK_URL);
	    for (URL url : urls) {
		List<String> lines;
		try (InputStream in = url.openStream()) {
		    lines = IOUtils.readLines(in, "UTF-8");
		}
		for (String line : lines) {
		    if (line != null && line.trim().length() > 0) {
			excludePath.add(line);
		    }
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	}
    }

    public boolean doAction(HttpServletRequest request) {
	String path = request.getRequestURI().toLowerCase();
	if (path.indexOf("/actuator/") != -1 || path.indexOf("/cxf/service") != -1) {
	    // 这两个url跳过此校验
	    return true;
	}
	String contextPath = request.getContextPath();
	for (String ePath : excludePath) {
	    if (ePath.endsWith("/*") && ePath.split("/").length > 4) {
		String realPath = ePath.substring(0, ePath.length() - 2);
		if (contextPath != null && !"".equals(contextPath) && contextPath.length() > 1) {
		    realPath = contextPath + realPath;
		}
		if (path.startsWith(realPath.toLowerCase())) {
		    return true;
		}

	    } else {
		if (path.endsWith(ePath.toLowerCase())) {
		    return true;
		}
	    }
	}
	String fileType = "null";

	int fileTypeIndex = path.lastIndexOf(".");
	if (fileTypeIndex != -1) {
	    fileType = path.substring(fileTypeIndex + 1).toLowerCase();
	}
	if (SecurityCheckUtil.isLoginPage(path.replaceFirst(Pattern.quote(request.getContextPath().toLowerCase()), "")) || "css".equals(fileType)
		|| "js".equals(fileType) || SecurityCheckUtil.isPicture(fileType)) {
	    return true;
	}
	// getSession(false) does not create a session, so a request without one is refused here.
	HttpSession session = request.getSession(false);
	if (session == null) {
	    SecurityCheckUtil.printRequestLogInfo(request,"登录session为空！");
	    return false;
	}
	String tokenId = SecurityCheckUtil.getToken(request);
	if (!SecurityCheckUtil.isNotEmptyString(tokenId) || "ecp.mapp".equals(tokenId)) {
	    SecurityCheckUtil.printRequestLogInfo(request,"登录token为空！");
	    return false;
	}
	return true;
    }
}
