/*
 * Decides whether a request path targets back-end services when the web and server sides run
 * apart, and maps a front-end host name to its server host. init builds serverRouteurls from the
 * built-in URL_SERVER_ROUTE list plus any comma-separated entries in the ecp.route.serverurls
 * system property, and it also reads the web-separation flag. The static block runs init once, and
 * callers may run it again or replace the list. Both request checks first require one of a few
 * broad path fragments, then match the path against that list by substring.
 */
package com.syrotro.ecp.security.util;

public final class RouteUtil {
	/* 原系统WEB静态资源访问路径，用于判断是否grm执行请求 */
	private static final String[] URL_SERVER_ROUTE = {"/assets/necp/RemoteServiceServlet",
			"/assets/necp/remoteService", "/ecp/RemoteServiceServlet", "/ecp/webcore/remoteService",
			"/pdf/PdfServlet", "/assets/necp/DefaultExportServlet", "/assets/components/pdf/PdfServlet",
			"/assets/components/component.query/run/scheme", "/assets/components/core.workflow.engine/workflow/start.html",
			"/assets/components/core.workflow.engine/workflow/todo.html", "/assets/necp/JavaBeanServlet",
			"/assets/necp/component.ef/MetaModelManagerServlet", "/assets/necp/CrossSiteProxy","/assets/necp/RemoteParamServlet",
			"/assets/necp/WebContextPathServlet","/assets/necp/webcore/FileAccessServlet","/assets/necp/ext.exp.func/EcpQSManagerServlet",
			"/assets/necp/CommonExportServlet","/assets/necp/EfNavigateServlet","/assets/necp/barcodeServlet","/assets/components/EfNavigateServlet",
			"/assets/necp/FileAccessServlet", "/assets/necp/component.ef/PageConfigServlet","/assets/components/core.operator/OperatorExecuteServlet",
			"/assets/components/ecm/contentmanage.webProxy", "/assets/components/ecm/contentmanage.ecmDownLoadServlet",
			"/assets/components/ecm/contentmanage.webProxy", "/assets/components/ecm/contentmanage.invoiceScanServlet",
			"/assets/components/ecm/contentmanage.FileToPreServerServlet","/assets/components/ecm/contentmanage.regWebScanServlet",
			"/assets/components/ecm/contentmanage.StreamTestServlet","/assets/components/ecm/contentmanage.viewFileServlet",
            "/assets/components/ecm/contentmanage.viewImageServlet","/assets/components/contentmanage.collectStageServlet",
			"/assets/components/ecm/stamp.png", "/assets/components/ecm/downloadHelpDoc",
			"/assets/components/ecm/contentmanage", "/assets/components/ecm/contentmanage.ecmFileDownLoadServlet",
			"/assets/components/ecm/znpt", "/assets/components/ecm/contentmanage.emailViewServlet",
			"/assets/components/ecm/contentmanage.imageload", "/assets/components/ecm/logintocollect",
			"/assets/components/ecm/contentmanage.ocrtemplateaccess", "/assets/components/ecm/preServerMonitor",
			"/assets/components/ecm/contentmanage.scanstage","/assets/components/ecm/contentmanage.viewFileInfoServlet",
			"/grm/ecp/RemoteParamServlet","/ecp/RemoteParamServlet","/assets/necp/RemoteParamServlet","/assets/necp/ScriptServlet",
			"/assets/necp/ecpjs/component/nls/common.json", "/assets/necp/ecpjs/ecpUI/nls/common.json",
			"/assets/necp/ParamServlet"};
	private static boolean isServerWebSeparation = true;
	private static String[] serverRouteurls;

	static {
		init();
	}

	public static void init() {
		String webAlone = System.getProperty("necp.web.alone", "true");
		// Any value other than exactly "true" turns separation off, and an unset property counts
		// as true.
		isServerWebSeparation = "true".equals(webAlone);
		String serverUrl = System.getProperty("ecp.route.serverurls");
		if (serverUrl != null && !"".equals(serverUrl)) {
			// Entries are not trimmed, so "/a, /b" adds "/a" and " /b"; with these two entries the
			// array is the built-in length plus two.
			String[] urlArr = serverUrl.split(",");
			int orgLength = URL_SERVER_ROUTE.length;
			int settingLength = urlArr.length;
			serverRouteurls = new String[orgLength + settingLength];
			System.arraycopy(URL_SERVER_ROUTE, 0, serverRouteurls, 0, orgLength);
			System.arraycopy(urlArr, 0, serverRouteurls, orgLength, settingLength);
		} else {
			int orgLength = URL_SERVER_ROUTE.length;
			serverRouteurls = new String[orgLength];
			System.arraycopy(URL_SERVER_ROUTE, 0, serverRouteurls, 0, orgLength);
		}
	}

	/**
	 * @return the isServerWebSeparation
	 */
	public static boolean isServerWebSeparation() {
		return isServerWebSeparation;
	}
	
	/**
	 * @return the serverRouteurls
	 */
	public static String[] getServerRouteurls() {
		// Returns the live array, so changes a caller makes to it alter later matching.
		return serverRouteurls;
	}
	
	public static void setServerRouteurls(String[] newServerRouteurls) {
		serverRouteurls = newServerRouteurls;
	}
	
	/**
	 * 是否为前后端分离下的后台服务请求
	 */
	public static boolean isServerRequest(String pathURI) {
		// Paths that lack all of these fragments are rejected before the list scan. A path under
		// "/grm/ecp/" passes here but not in isFromGrmRequest.
		if (!pathURI.contains("/assets/std/") && !pathURI.contains("/assets/necp/") && !pathURI.contains("/assets/components/") && !pathURI.contains("/grm/ecp/") && !pathURI.contains("/ecp/RemoteServiceServlet") && !pathURI.contains("/ecp/webcore/remoteService") && !pathURI.contains("/pdf/PdfServlet")) {
			return false;
		}

		// The match is by substring, so "/ctx/assets/necp/ParamServlet?x=1" counts as a server
		// request.
		for (String url : serverRouteurls) {
			if (pathURI.contains(url)) {
				return true;
			}
		}

		return false;
	}
	
	/**
	 * 判断是否为内部跟踪调用
	 */
	public static boolean isFromGrmRequest(String monolith, String pathURI) {
		// Only the exact string "true" enables the check, and a null value also returns false
		// here.
		if (!"true".equals(monolith)) { // 非内部跟踪调用
			return false;
		}
		if (!pathURI.contains("/assets/std/") && !pathURI.contains("/assets/necp/") && !pathURI.contains("/assets/components/") && !pathURI.contains("/ecp/RemoteServiceServlet") && !pathURI.contains("/ecp/webcore/remoteService") && !pathURI.contains("/pdf/PdfServlet")) {
			return false;
		}
		for (String url : serverRouteurls) {
			if (pathURI.contains(url)) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 根据域名或IP解析出后台服务IP或域名
	 * @param vipAddress 前后端分离下，nginx代理到前端主机域名或主机IP
	 * @return 前后端分离下，前端主机域名或主机IP所对应的后台服务IP或域名
	 */
	public static String getServerVipAddress(String vipAddress) {
		// Drops the four-character suffix, so "app-web" or "app_web" becomes "app". Any other name
		// loses its last three characters, so "appweb" becomes "app".
		if (vipAddress.endsWith("-web") || vipAddress.endsWith("_web")) {
			return vipAddress.substring(0, vipAddress.length() - 4);
		} else {
			return vipAddress.substring(0, vipAddress.length() - 3);
		}
	}
	
	/**
	 * 判断是否为REST接口访问
	 */
	public static boolean isRest(String path) {
		// A path with no dot and longer than one character counts as REST: "/api/users" is true,
		// while "/index.html" and "/" are false.
		int fileTypeIndex = path.lastIndexOf(".");
        return fileTypeIndex < 0 && path.length() > 1;
	}
}
