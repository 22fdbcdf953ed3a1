/*
 * Filters HTTP requests by Referer, Host header and server name against comma-separated lists read
 * from system properties when the class loads. All instances share these lists. The three header
 * arrays can be swapped at runtime through the static refresh methods. doAction runs the referer
 * check and then the server-name check, stopping at the first failure. doReqHeadersHostCheck and
 * doCSRFAction are separate entry points. Each list-based check passes when its list is unset, and
 * each failure is logged through SecurityCheckUtil before false is returned.
 */
package com.syrotro.ecp.security.check;

import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class CSRFAttackCheck implements ISecurityCheck {
	/**
	 * Holds substrings that let a foreign Referer through doCSRFAction. Entries are stored exactly
	 * as split, with no trimming or lowercasing.
	 */
	private static List<String> csrfWhiteList = null;
	private static String[] refererList = null;
	private static String[] hostList = null;
	private static String[] reqHeadersHostList = null;

	/**
	 * Replaces the Host-header list as given, without the lowercasing done at startup, so callers
	 * must pass lowercase values for the exact match in doReqHeadersHostCheck to succeed.
	 */
	public static void refreshReqHeadersHostList(String [] newReqHeadersHostList) {
		reqHeadersHostList = newReqHeadersHostList;
	}
	
	public static void refreshHostList(String [] newHostList) {
		hostList = newHostList;
	}

	/**
	 * The array is used as passed and compared with a lowercased Referer, so its entries need to
	 * be lowercase prefixes.
	 */
	public static void refreshSecurityRefererList(String[] newRefererList) {
		refererList = newRefererList;
	}

	static {
		String csrf = System.getProperty("csrf.whitelist");
		if (csrf != null&&csrf.trim().length()>0) {
			String[] csrfList = csrf.split(",");
			csrfWhiteList = Arrays.asList(csrfList);
		} else {
			csrfWhiteList = new ArrayList<String>();
		}

		String referers = System.getProperty("security.referer");
		if (referers != null && referers.length() > 0) {
			// Lowercasing and trim apply to the whole property, not to each entry, so "a.com,
			// b.com" leaves " b.com" with a leading space.
			refererList = referers.toLowerCase().trim().split(",");
		}

		String hosts = System.getProperty("security.hosts");
		if (hosts != null && hosts.length() > 0) {
			hostList = hosts.toLowerCase().trim().split(",");
		}

		String reqHeadersHosts = System.getProperty("security.reqHeadersHosts");
		if (reqHeadersHosts != null && reqHeadersHosts.length() > 0) {
			reqHeadersHostList = reqHeadersHosts.toLowerCase().trim().split(",");
		}

	}

	/**
	 * Matches the whole Host header exactly and case-insensitively, including any port such as
	 * "example.com:8080". A missing or empty header passes.
	 */
	public boolean doReqHeadersHostCheck(HttpServletRequest request) {
		  String reqHeadersHosts = request.getHeader("Host");
		  if ((reqHeadersHostList != null) && (reqHeadersHosts != null)
				&& reqHeadersHosts.length() > 0) {
			  String reqHeadersHost = reqHeadersHosts.toLowerCase();
			  for (int i = 0; i < reqHeadersHostList.length; i++) {
				if (reqHeadersHostList[i].equals(reqHeadersHost)) {
					return true;
				}
			  }
			  SecurityCheckUtil.printRequestLogInfo(request,"请求头主机(reqHeadersHosts)检查不通过");

			  return false;
		  }
		  return true;
	}

	public boolean doAction(HttpServletRequest request) {
		return doRefererCheck(request) && doHostCheck(request);
	}
	
	public boolean doRefererCheck(HttpServletRequest request) {
		String referer = request.getHeader("Referer");
		if ((refererList != null) && (referer != null)
				&& referer.length() > 0) {
			String lcReferer = referer.toLowerCase();
			for (int i = 0; i < refererList.length; i++) {
				if (lcReferer.startsWith(refererList[i])) {
					return true;
				}
			}
			SecurityCheckUtil.printRequestLogInfo(request,"referer检查不通过");
			return false;
		}
		return true;
	}

	/**
	 * Uses getServerName, so the port takes no part in the comparison.
	 */
	public boolean doHostCheck(HttpServletRequest request) {
		String host = request.getServerName().toLowerCase();
		if (hostList != null) {
			for (int i = 0; i < hostList.length; i++) {
				if (hostList[i].equals(host)) {
					return true;
				}
			}
			SecurityCheckUtil.printRequestLogInfo(request,"host检查不通过");

			return false;
		}
		return true;
	}

	public boolean doCSRFAction(HttpServletRequest request) {
		String referer = request.getHeader("Referer");
		String path = request.getRequestURI().toLowerCase();
		
		boolean isRest = SecurityCheckUtil.isRest(path,request);
		String mapp = request.getHeader("mapp.standAlone");
		// REST calls flagged with a mapp.standAlone header of "true" skip every rule below.
		if(isRest && "true".equals(mapp)){
			return true;
		}

		String fileType = "null";

		// The extension is everything after the last dot anywhere in the path, so "/x.y/page"
		// yields "y/page". With no dot, the literal "null" goes to the type checks.
		int fileTypeIndex = path.lastIndexOf(".");
		if (fileTypeIndex != -1) {
			fileType = path.substring(fileTypeIndex + 1).toLowerCase();
		}

		// Pattern.quote makes the context path match literally, and replaceFirst removes its first
		// occurrence before the login-page test.
		if (SecurityCheckUtil.isNotHtml(fileType) || SecurityCheckUtil.isLoginPage(path.replaceFirst(Pattern.quote(request.getContextPath().toLowerCase()), ""))) {
			return true;
		}
		// A missing Referer is rejected only for HTML types; other types fall through to true.
		if (referer == null) {
			if (SecurityCheckUtil.isHtml(fileType)) {
				SecurityCheckUtil.printRequestLogInfo(request,"请求头没有referer标记");
				return false;
			}
		}else {
			String lowerReferer = referer.toLowerCase();
			String address = request.getServerName().toLowerCase();
			// The same-origin test is a plain substring search, so the server name appearing
			// anywhere in the Referer counts as a match.
			int addressIndex = lowerReferer.indexOf(address);
			if (addressIndex == -1) {
				boolean find = false;
				// A single whitelist entry found anywhere in the Referer is enough. An empty
				// whitelist rejects every foreign Referer.
				for (String whiteUrl : csrfWhiteList) {
					int whiteIndex = lowerReferer.indexOf(whiteUrl);
					if (whiteIndex > -1) {
						find = true;
						break;
					}
				}
				if (!find) {
					SecurityCheckUtil.printRequestLogInfo(request,"可能存在Url资源拷贝以及跨站请求伪造注入攻击");
					return false;
				}
			}
		}
		return true;
	}

}
