/*
 * Decides which request paths must be routed on to a backend service and pulls service addresses
 * out of encoded URL data. init builds the match list once from the fixed URL_SERVER_ROUTE
 * fragments plus any comma-separated fragments in the system property ecp.route.serverurls;
 * isServerRequest, isServletRequest and isFromGrmRequest all match against it by substring. init
 * also sets the separation flag from necp.web.alone; it runs in the static block and can be called
 * again to rebuild both after the properties change.
 */
package com.syrotro.ecp.core.mapp.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;


public final class RouteHelper {
	//定义几个特殊的url，其前缀是接收的路由前缀，当路由到微服务里，微服务里会校验是否包括这些url
	private static final String[] URL_SERVER_ROUTE = {"/assets/components/AutoLoginServerServlet",
			"/assets/components/EcpPortalEntranceServerServlet",
			"/assets/necp/PortalCheckServlet",
			"/assets/components/IpGetterServlet",
			"/assets/components/core.operator/executer",
			"/assets/necp/MappLicCheckServlet",
			"/assets/necp/RemoteServiceServlet",
			"/ecp/RemoteServiceServlet",
			"/assets/necp/remoteService",
			"/ecp/webcore/remoteService",
			"/assets/necp/DefaultExportServlet",
			"/assets/components/pdf/PdfServlet",
			"/pdf/PdfServlet",
			"/assets/components/component.query/run/scheme",
			"/assets/components/core.workflow.engine/workflow/start.html",
			"/assets/components/core.workflow.engine/workflow/todo.html",
			"/assets/necp/JavaBeanServlet",
			"/assets/necp/component.ef/MetaModelManagerServlet",
			"/assets/necp/CrossSiteProxy",
			"/assets/necp/RemoteParamServlet",
			"/assets/necp/WebContextPathServlet",
			"/assets/necp/webcore/FileAccessServlet",
			"/assets/necp/ext.exp.func/EcpQSManagerServlet",
			"/assets/necp/CommonExportServlet",
			"/assets/necp/EfNavigateServlet",
			"/assets/necp/barcodeServlet",
			"/assets/components/EfNavigateServlet",
			"/assets/necp/FileAccessServlet",
			"/assets/necp/component.ef/PageConfigServlet",
			"/assets/components/core.operator/OperatorExecuteServlet",
			"/assets/components/ecm/contentmanage.webProxy",
			"/assets/components/ecm/contentmanage.ecmDownLoadServlet",
			"/assets/components/ecm/contentmanage.webProxy",
			"/assets/components/ecm/contentmanage.invoiceScanServlet",//发票影像扫拍
			"/assets/components/ecm/contentmanage.FileToPreServerServlet",
			"/assets/components/ecm/contentmanage.regWebScanServlet",
			"/assets/components/ecm/contentmanage.StreamTestServlet",
			"/assets/components/ecm/contentmanage.viewFileServlet", //预览文件
			"/assets/components/ecm/contentmanage.viewImageServlet", //预览图片
			"/assets/components/contentmanage.collectStageServlet",
			"/assets/components/ecm/stamp.png", //图片印章
			"/assets/components/ecm/downloadHelpDoc",
			"/assets/components/ecm/contentmanage",
			"/assets/components/ecm/contentmanage.ecmFileDownLoadServlet",
			"/assets/components/ecm/znpt",
			"/assets/components/ecm/contentmanage.emailViewServlet",
			"/assets/components/ecm/contentmanage.imageload",
			"/assets/components/ecm/logintocollect",
			"/assets/components/ecm/contentmanage.ocrtemplateaccess",
			"/assets/components/ecm/preServerMonitor",
			"/assets/components/ecm/contentmanage.scanstage",
			"/assets/components/ecm/contentmanage.viewFileInfoServlet",
			"/assets/components/core.workflow.engine/activityGraphServlet"
	};
	/**
	 * Overwritten by init on class load: only the exact string "true" for necp.web.alone, which is
	 * also the default, keeps it true.
	 */
	private static boolean isServerWebSeparation = true;  //是否网关和服务分离，默认为true，如果在网关和单体应用中，可以单独设置
	/**
	 * Fragments the request checks match against; replaced wholesale by init or
	 * setServerRouteurls.
	 */
	private static String[] serverRouteurls;
	
	static {
		// Works because URL_SERVER_ROUTE is declared above this block, so the array is already
		// filled when init copies it.
		init();
	}

	public static void init() {
		String webAlone = System.getProperty("necp.web.alone", "true");
		isServerWebSeparation = "true".equals(webAlone);

		String serverUrl = System.getProperty("ecp.route.serverurls");
		if (serverUrl != null && !"".equals(serverUrl)) {
			// Extra fragments go after the built-in ones and are not trimmed, so spaces around
			// commas become part of a fragment.
			String[] urlArr = serverUrl.split(",");
			int orgLength = URL_SERVER_ROUTE.length, settingLength = urlArr.length;
			serverRouteurls = new String[orgLength + settingLength];
			System.arraycopy(URL_SERVER_ROUTE, 0, serverRouteurls, 0, orgLength);
			System.arraycopy(urlArr, 0, serverRouteurls, orgLength, settingLength);

		} else {
			int orgLength = URL_SERVER_ROUTE.length;
			serverRouteurls = new String[orgLength];
			System.arraycopy(URL_SERVER_ROUTE, 0, serverRouteurls, 0, orgLength);

		}
	}
	
	public static boolean isServerWebSeparation() {
		return isServerWebSeparation;
	}

	public static String[] getServerRouteurls() {
		// Returns the live array rather than a copy, so changing its elements changes what the
		// request checks match.
		return serverRouteurls;
	}
	
	public static void setServerRouteurls(String[] newServerRouteurls) {
		serverRouteurls = newServerRouteurls;
	}
	
	/**
	 * Two stages: the path must contain one of the six gateway prefixes, then it is routed if it
	 * contains any fragment or, failing that, passes isRest. "/assets/necp/orders/list" passes the
	 * gate, matches no fragment, has no dot and returns true, while "/assets/necp/app.js" returns
	 * false.
	 */
	public static boolean isServerRequest(String pathURI) {
		// 带上/assets/std、/assets/necp、/assets/components后面的地址需要路由
		if (!pathURI.contains("/assets/std/") && !pathURI.contains("/assets/necp/")
				&& !pathURI.contains("/assets/components/") && !pathURI.contains("/ecp/RemoteServiceServlet")
				&& !pathURI.contains("/ecp/webcore/remoteService") && !pathURI.contains("/pdf/PdfServlet")) {
			return false;
		}
		for (String url : serverRouteurls) {
			if (pathURI.contains(url)) {
				return true;
			}
		}
		// 不带后缀的uri，需要路由
        if(isRest(pathURI)){
        	return true;
		}
		return false;
	}

	public static boolean isServletRequest(HttpServletRequest newReq) {
		String pathURI = "";
		try{
			// Falls back to the servlet path if reading the request URI throws.
			pathURI = newReq.getRequestURI();
		}catch(Exception e){
			pathURI = newReq.getServletPath();
		}
		//带上url的，都需要路由
		for (String url : serverRouteurls) {
			if (pathURI.contains(url)) {
				return true;
			}
		}

		return false;
	}

	//判断是否是从grm路由过去的请求
	public static boolean isFromGrmRequest(String monolith, String pathURI) {
		// Any monolith value other than the exact string "true" rejects the request at once.
		if(!"true".equals(monolith)){
			return false;
		}
		// 带上/assets/std、/assets/necp、/assets/components后面的地址需要路由
		if (!pathURI.contains("/assets/std/") && !pathURI.contains("/assets/necp/")
				&& !pathURI.contains("/assets/components/") && !pathURI.contains("/ecp/RemoteServiceServlet")
				&& !pathURI.contains("/ecp/webcore/remoteService") && !pathURI.contains("/pdf/PdfServlet")) {
			return false;
		}
		// Same gate and fragment check as isServerRequest but without the isRest fallback, so
		// dot-free paths missing from the list return false.
		for (String url : serverRouteurls) {
			if (pathURI.contains(url)) {
				return true;
			}
		}
		return false;
	}

	// 去除url中的后缀，如bizapp-mapp-web，去除-web后缀，取前面的bizapp-mapp
	public static String getServerVipAddress(String vipAddress) {
        // Both suffixes are four characters; any other value loses its last three characters
        // whatever they are, e.g. "billweb" becomes "bill", and a value shorter than three
        // characters makes substring throw.
        if (vipAddress.endsWith("-web")||vipAddress.endsWith("_web")) {
			return vipAddress.substring(0, vipAddress.length() - 4);
		}
		return vipAddress.substring(0, vipAddress.length() - 3);
	}

	public static boolean isRest(String path){
    	// A dot anywhere in the path, not only in the last segment, rules it out, so
    	// "/assets/components/core.operator/x" is not REST; paths of length 0 or 1 such as "/" are
    	// rejected too.
    	int fileTypeIndex = path.lastIndexOf(".");
		if(fileTypeIndex<0 && path.length() >1){
			return true;
		}
		return false;
	}
	/**
	 * MIME decoder, so line breaks and other characters outside the Base64 alphabet are skipped
	 * instead of rejected.
	 */
	private static final java.util.Base64.Decoder BASE64 = java.util.Base64.getMimeDecoder();
	public static String decodeVipaddress(String data){
		String url = null;
		try {
			// URL-decoded first, then Base64-decoded and read as UTF-8; malformed Base64 throws
			// IllegalArgumentException, which is caught and leads to a null return.
			String decodeUrl = URLDecoder.decode(data,"UTF-8");
			url = new String(BASE64.decode(decodeUrl),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if(url==null){
			return null;
		}

		// Takes the m_vipaddress value up to the next "&" or the end: decoded text
		// "x=1&m_vipaddress=svc&y=2" gives "svc", and text without the parameter gives null.
		int paramIndex = url.indexOf("m_vipaddress=");
		if(paramIndex>=0){
			String vipAddressStr = url.substring(paramIndex+"m_vipaddress=".length());
			int otherParIndex = vipAddressStr.indexOf("&");
			if(otherParIndex==-1){
			return vipAddressStr;
			}
			return vipAddressStr.substring(0,otherParIndex);
		}
		return null;
	}
	private static String getVipAddress(String url){
		// Keeps the last segment before "/mapp/" and the one right after it, so
		// "/ctx/app/mapp/svc/page?q=1" becomes "/app/mapp/svc"; null when "/mapp/" is absent, no
		// "/" precedes it, or no "/" follows the segment, and the query is cut only when "?" is
		// past index 0.
		String uri = url.indexOf("?") > 0 ? url.substring(0, url.indexOf("?")) : url;
		int index = uri.indexOf("/mapp/");
		if (index == -1) return null;
		String prefix = uri.substring(0, index);
		int slashIndex = prefix.lastIndexOf("/");
		if (slashIndex == -1) return null;
		prefix = prefix.substring(slashIndex);
		String segment = uri.substring(index + "/mapp/".length(),uri.length());
		slashIndex = segment.indexOf("/");
		if (slashIndex == -1) return null;
		segment = segment.substring(0, slashIndex);
		return prefix + "/mapp/" + segment;
	}
}
