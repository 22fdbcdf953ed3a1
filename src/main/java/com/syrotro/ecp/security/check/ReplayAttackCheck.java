/*
 * Blocks replayed or stale requests by requiring a one-time CM value. The CM must decrypt, with a
 * key derived from the session token, to two comma-separated parts, the second being the client's
 * time in milliseconds. Many requests skip the check: the ecp.mapp parameter, the root path,
 * exclusions from noreplaycheckurl.properties, the ecp.mapp token or monolith header, sessionless
 * or tokenless requests, static file types and a fixed list of endpoints. A CM is recorded through
 * CacheUtil only after it passes, and any later request carrying the same value is rejected.
 */
package com.syrotro.ecp.security.check;

import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.CacheUtil;
import com.syrotro.ecp.security.util.DataReplaceUtil;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class ReplayAttackCheck implements ISecurityCheck {
    private static final String NOT_REPLAYCHECK_URL = "classpath*:/META-INF/ecp-security/noreplaycheckurl.properties";

    private static final Set<String> excludePath = new HashSet<String>();

    static {
	try {
	    List<URL> urls = ResourceUtil.findResources(NOT_REPLAYCHECK_URL);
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
	String isServiceMapp = request.getParameter("ecp.mapp");
	if (isServiceMapp != null && "true".equals(isServiceMapp)) {
	    return true;
	}
	String path = request.getRequestURI().toLowerCase();
	if (path.equals("/") || path.length() == 0) {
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
	
	// The token comes from TokenHolder rather than the request, and it also supplies the
	// decryption key below.
	String ecpTokenId = TokenHolder.INSTANCE.getToken();
	String monolith = request.getHeader("monolith");
	if ("ecp.mapp".equals(ecpTokenId) || (monolith != null && "true".equals(monolith))) {
	    return true;
	}

	HttpSession session = request.getSession(false);
	if (session == null) {
	    return true;
	}
	// When TokenHolder has no token yet, it is filled from the request and read again. If it is
	// still empty there is no key to derive, so the request passes.
	if (!SecurityCheckUtil.isNotEmptyString(ecpTokenId)) {
	    TokenHolder.INSTANCE.setToken(request);
	    ecpTokenId = TokenHolder.INSTANCE.getToken();
	    if (!SecurityCheckUtil.isNotEmptyString(ecpTokenId)) {
		return true;
	    }
	}
	String fileType = "null";

	int fileTypeIndex = path.lastIndexOf(".");
	if (fileTypeIndex != -1) {
	    fileType = path.substring(fileTypeIndex + 1).toLowerCase();
	}
	if (SecurityCheckUtil.isHtml(fileType) || SecurityCheckUtil.isLoginPage(path.replaceFirst(Pattern.quote(request.getContextPath().toLowerCase()), "")) || "css".equals(fileType) || "js".equals(fileType)
		|| "json".equals(fileType) || "swf".equals(fileType) || "xml".equals(fileType) || SecurityCheckUtil.isPicture(fileType)) {
	    return true;
	}
	if ("/randomvalidateservlet".equalsIgnoreCase(path) || "/pdf/pdfservlet".equalsIgnoreCase(path) || "/login".equalsIgnoreCase(path) || "/context".equalsIgnoreCase(path) || path.contains("/uploadsinglefile")
		|| path.contains("/attachment/downloadfile") || path.contains("/memorylog/downziplogs") || path.contains("/messagebroker/amf")
		|| path.toLowerCase().contains("/pdf/pdfservlet") || path.toLowerCase().contains("/assets/components/ipgetterservlet") || path.toLowerCase().contains("/actuator/")) {
	    return true;
	}
	// A CM header is used as sent. Only the parameter form is URL-decoded, with the request
	// encoding or UTF-8 by default.
	String cmHeader = request.getHeader("CM");
	if (!SecurityCheckUtil.isNotEmptyString(cmHeader)) {
	    cmHeader = request.getParameter("CM");
	    if (SecurityCheckUtil.isNotEmptyString(cmHeader)) {
		String encoding = "UTF-8";
		if (request.getCharacterEncoding() != null)
		    encoding = request.getCharacterEncoding();
		try {
		    cmHeader = URLDecoder.decode(cmHeader, encoding);
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		    SecurityCheckUtil.printRequestLogInfo(request,"请求解码CM验证头失败。");
		    return false;
		}
	    }
	    if (!SecurityCheckUtil.isNotEmptyString(cmHeader)) {
		SecurityCheckUtil.printRequestLogInfo(request,"请求缺少CM验证头。");
		return false;
	    }
	}
	// The lookup uses the encrypted CM string, the same value setCM stores below, so reuse is
	// caught before any decryption.
	if (CacheUtil.containsCMHeader(cmHeader)) {
	    // 如果cm唯一码在已使用里面，则存在重复请求攻击
	    SecurityCheckUtil.printRequestLogInfo(request,"请求头CM[" + cmHeader + "]存在重复攻击。");
	    return false;
	} else {
	    String encryKey = SecurityCheckUtil.getKeyFromToken(ecpTokenId);
	    String plainCmHeader = DataReplaceUtil.decryptData(cmHeader, encryKey);
	    String[] cmArr = plainCmHeader.split(",");
	    if (cmArr.length != 2) {
		SecurityCheckUtil.printRequestLogInfo(request,"请求头CM[" + plainCmHeader + "]格式不正确。");
		return false;
	    }
	    long clientTime;
	    try {
		// A '#' in the time part is treated as a token and CM mismatch. It fails the request only
		// when the security.cm.check property is "true"; otherwise the request passes.
		if (cmArr[1].contains("#")) {
		    // 会话Token不写入日志
		    SecurityCheckUtil.printRequestLogInfo(request,"请求头CM头和TOKEN不一致，导致解密出现异常，原始CM头:["
			    + cmHeader + "],获取到的会话Token(参与解密):[" + "******"
			    + "]，从cookie获取到的Token(未参与解密):[" + "******"
			    + "],解密后CM头:[" + plainCmHeader + "]");
		    String cmCheck = System.getProperty("security.cm.check", "false");
		    if ("true".equals(cmCheck)) {
			return false;
		    }
		    SecurityCheckUtil.printRequestLogInfo(request,"cm头安全校验并未开启security.cm.check=false");
		    return true;
		}
		clientTime = Long.parseLong(cmArr[1]);
	    } catch (Throwable e) {
		SecurityCheckUtil.printRequestLogInfo(request,"请求头CM[" + plainCmHeader + "]格式不正确。");
		return false;
	    }
	    // The window is in minutes, 120 by default. A non-numeric CM_TIMESTAMP throws
	    // NumberFormatException out of doAction.
	    long timeStamp = 120;
	    String cmStamp = System.getProperty("CM_TIMESTAMP");
	    if (SecurityCheckUtil.isNotEmptyString(cmStamp)) {
		timeStamp = Long.parseLong(cmStamp);
	    }
	    long currentTime = System.currentTimeMillis();
	    // Integer division truncates toward zero. A client 30 minutes behind gives 30 and passes.
	    // One 120 minutes 30 seconds behind gives 120, which equals the limit and fails, as does a
	    // clock 120 minutes ahead (-120).
	    long minusTime = (currentTime - clientTime) / 1000 / 60;
	    if (minusTime > (0 - timeStamp) && minusTime < timeStamp) {
		CacheUtil.setCM(cmHeader);
		return true;
	    } else {
		SecurityCheckUtil.printRequestLogInfo(request,"请求头CM[" + plainCmHeader + "]的请求时间失效，时间差["+minusTime+"]分钟。");
		return false;
	    }
	}
    }
   
}
