/*
 * Helpers for a servlet security layer: they classify request paths and file suffixes, and read
 * tokens, cookies and parameters from HttpServletRequest. Switches come from JVM system properties
 * read on every call, so changing a property takes effect without a restart. The static-resource
 * checks build on isHtml, isPicture and isOtherRescource, and setSessionIdInCookie relies on
 * getToken to decide whether a cookie is needed. All state lives in the request, the session or
 * system properties; the class keeps only its logger.
 */
package com.syrotro.ecp.security.util;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.framework.login.ILoginConfigService;
import com.syrotro.ecp.framework.security.cons.CommonSecurityConst;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityCheckUtil {

	private static final Logger logger = LoggerFactory.getLogger(SecurityCheckUtil.class);

	/**
	 * With defaultVal true, the check stays on unless the property is exactly "false" in any case,
	 * so an absent property gives true. With defaultVal false, only "true" switches it on.
	 */
	public static boolean isSecurityEnabled(String scName, boolean defaultVal) {
		if (defaultVal) {
			return !"false".equalsIgnoreCase(System.getProperty(scName));
		} else {
			return "true".equalsIgnoreCase(System.getProperty(scName));
		}
	}

	public static void printLogInfo(String message) {
		if (logger.isInfoEnabled()) {
			logger.info(message);
		}
	}

	public static void printRequestLogInfo(HttpServletRequest request, String message) {
		// A null query string becomes empty, so the log line has no stray "?".
		String queryString = request.getQueryString() == null ? "" : "?"
				+ request.getQueryString();
		String outputMsg = "IP[" + request.getRemoteHost() + "]" + message + ":"
				+ request.getRequestURL() + queryString;
		printLogInfo(outputMsg);
	}

	public static boolean isHtml(String postfix) {
		// The list is wrapped in commas and the suffix is matched as ",suffix,". That way "htm"
		// does not match inside "shtml", and a suffix containing a comma never matches. A null
		// suffix throws NullPointerException.
		return ",shtml,html,htm,".indexOf("," + postfix.toLowerCase() + ",") != -1;
	}

	public static boolean isPicture(String postfix) {
		return ",bmp,jpg,png,tiff,gif,pcx,tga,exif,fpx,svg,psd,cdr,pcd,dxf,ufo,eps,ai,raw,wmf,ico,woff,ttf,woff2,jpeg,".indexOf("," + postfix.toLowerCase() + ",") != -1;
	}

	public static boolean isOtherRescource(String postfix) {
		return ",css,js,jsx,htc,vbs,txt,tga,xml,swf,flv,wav,json,map,"
				.indexOf("," + postfix.toLowerCase() + ",") != -1;
	}

	public static boolean isNotHtml(String postfix) {
		return "shtml,html,htm".indexOf(postfix.toLowerCase()) == -1;
	}

	/**
	 * 判断字符串是否非空(非null、去空格后非空且不为"null")
	 * 
	 * @param value
	 *            待检查字符串
	 * @return boolean 返回的布尔值
	 */
	public static final boolean isNotEmptyString(String value) {
		// "  NULL  " counts as empty, because the value is trimmed and lower-cased before the
		// comparison.
		return value != null && value.trim().length() > 0 && !value.trim().toLowerCase().equals("null");
	}

	public static final boolean isLoginPage(String path) {
		// When at least one ILoginConfigService is found, only the first one is used and paths
		// must match it exactly. Otherwise a fixed list is used, plus an endsWith match against
		// the configured login and success pages.
		List<ILoginConfigService> services = ClassUtil.findObjectByInterface(ILoginConfigService.class);
		boolean isLoginPage = false;
		if(services.isEmpty()){
			isLoginPage = "/default/login.html".equals(path) 
					|| "/j_spring_security_check".equals(path)
					|| "/default/home.html".equals(path)
					|| CommonSecurityConst.getLoginHtml().endsWith(path) 
					|| CommonSecurityConst.getLoginSuccessHtml().endsWith(path) ;
		}else{
			ILoginConfigService loginService = services.get(0);
			isLoginPage = loginService.getLoginPage().equals(path) 
					|| loginService.getLoginSuccessPage().equals(path)
					|| loginService.getLoginProcessingHtml().equals(path);
		}
		return isLoginPage;
	}

	public static final String getRequestCookieVal(HttpServletRequest request, String cookieName) {
		Cookie[] cookies = request.getCookies();
		String val = null;
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				// Names are compared ignoring case, and the first matching cookie wins.
				if (cookieName.equalsIgnoreCase(cookies[i].getName())) {
					val = cookies[i].getValue();
					break;
				}
			}
		}
		return val;
	}

	public static String invertString(String str) {
		char[] ch = str.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = ch.length - 1; i >= 0; i--) {
			sb.append(ch[i]);
		}
		return sb.toString();
	}

	/**
	 * 将字节数组以十六进制字符串形式输出<br>
	 * 十六进制字符串的所有字母小写
	 * 
	 * @param pData
	 *            待转换的字节数组
	 * @return String
	 */
	public static String hexEncode(byte[] pData) {
		StringBuffer encodeData = new StringBuffer();
		for (int i = 0; i < pData.length; i++) {
			// Integer.toHexString sign-extends negative bytes, e.g. (byte)0x80 gives "ffffff80".
			// Keeping the last two characters yields "80", and a single digit such as "a" is
			// padded to "0a".
			String tmp = Integer.toHexString(pData[i]);
			if (tmp.length() < 2) {
				encodeData.append('0').append(tmp);
			} else {
				encodeData.append(tmp.substring(tmp.length() - 2));
			}
		}
		return encodeData.toString();
	}

	public static String getPlainKey(String requestKey) {
		String plainKey = "";
		// Any length other than 12 gives an empty string. For "abcdefghijkl", characters 3-5 "def"
		// and 9-11 "jkl" join to "defjkl", which is reversed to "lkjfed".
		if(requestKey.length() != 12){
		    return plainKey;
		}
		plainKey = requestKey.substring(3, 6)
				+ requestKey.substring(9, 12);
		plainKey = invertString(plainKey);
		return plainKey;
	}

	/**
	 * 从请求头、请求参数或cookie中取出token
	 * 
	 * @param request
	 * @return token
	 */
	public static String getToken(HttpServletRequest request) {
		// Lookup order is header, then request parameter, then cookie (ecp_token or
		// ecpDataContext.tokenId), then the ecp_token parameter. A blank value counts as missing
		// and falls through to the next source. The result can still be null.
		String token = request.getHeader("ecpDataContext.tokenId");
		if (token == null || token.trim().length() == 0) {
			token = request.getParameter("ecpDataContext.tokenId");
		}
		if (token == null || token.trim().length() == 0) {
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (int i = 0; i < cookies.length; i++) {
					if ("ecp_token".equalsIgnoreCase(cookies[i].getName())
							|| "ecpDataContext.tokenId".equalsIgnoreCase(cookies[i].getName())) {
						token = cookies[i].getValue();
						break;
					}
				}
			}
		}
		if (token == null || token.trim().length() == 0) {
			token = request.getParameter("ecp_token");
		}
		return token;
	}

    public static void setSessionEntryKey(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        // Only when CM_STORE is absent from the session cache is it seeded. It gets a JSON array
        // of three empty maps, and CM_INDEX gets "0@" plus the current millisecond time, so an
        // existing store is never overwritten.
        String cmStoreJson = CacheUtil.getCM(session, "CM_STORE");
        
        if(cmStoreJson == null) {
            List<Map<String, Object>> list = new ArrayList<Map<String,Object>>(3);
            list.add(new ConcurrentHashMap<String, Object>());
            list.add(new ConcurrentHashMap<String, Object>());
            list.add(new ConcurrentHashMap<String, Object>());
            String cmStoreList = JSONObject.toJSONString(list);
            
            Map<String, Object> valMap = new HashMap<String, Object>();
            valMap.put("CM_STORE", cmStoreList);
            valMap.put("CM_INDEX", "0@" + System.currentTimeMillis());
            CacheUtil.setCM(session, valMap);
        }
    }
    
    /**
     * 设置sessionid到cookie中
     * @param request
     * @param session
     * @param response
     */
    public static void setSessionIdInCookie(HttpServletRequest request, HttpSession session, HttpServletResponse response) {
        if (session != null) {
            // A cookie is only added when getToken finds no token anywhere. The session id then
            // becomes the ecpDataContext.tokenId cookie on path "/", so later requests find it in
            // getToken's cookie step.
            String tokenid = SecurityCheckUtil.getToken(request);
            //如果token为空才设置
            if (tokenid == null  || tokenid.trim().length() == 0) {
            	//dap环境不设置cookie，由用户中心设置
            	if("dap".equals(System.getProperty("ecp.env"))){
            		logger.info("nw dap环境不设置cookie，让用户中心setCookie");
            		return;
            	}
                tokenid = session.getId();
                Cookie cookie = new Cookie("ecpDataContext.tokenId", tokenid);
                cookie.setPath("/");
                response.addCookie(cookie);
            }
        }
    }

	public static String getUrlParamVal(HttpServletRequest request,
			String paramName) {
		String paramVal = request.getHeader(paramName);
		// The header is preferred. The parameter is used when the header is null, blank or the
		// text "null".
		if (!isNotEmptyString(paramVal)) {
			paramVal = request.getParameter(paramName);
		}
		return paramVal;
	}
	
	public static boolean isEncrypted(String source) {
	    boolean isEncrypted = true;
	    // Strings up to 3999 characters always count as encrypted, and anything over 4007 never
	    // does. From 4000 to 4007, the last five characters must be "@" plus four digits, e.g. a
	    // 4005-character string ending "@1234" passes, while one ending "12345" fails.
	    if (source.length() > 4007) {
	        isEncrypted = false;
	    }else if (source.length() >= 4000 && source.length() <= 4007) {
	        String info = source.substring(source.length() - 5, source.length());
	        int index = info.indexOf("@");
	        if (index != 0 || !info.substring(1).matches("\\d+")) {
	            isEncrypted = false;
	        }
	    }
	    
        return isEncrypted;
	}
	
	public static final String getKeyFromToken(String tokenId){
		if(tokenId == null){
			return null;
		}
		String cipher = "cipher";
		char[] chars = tokenId.toCharArray();
		// Collects distinct characters in order of first appearance, e.g. "aabbcdefg" gives
		// a,b,c,d,e,f,g and the key "abcdef". Fewer than six distinct characters leave the default
		// "cipher".
		List<String> keyChars = new ArrayList<String>();
		for(char c : chars){
			if(!keyChars.contains(String.valueOf(c))){
				keyChars.add(String.valueOf(c));
			}
		}
		if(keyChars.size() >= 6){
			StringBuffer keyBuffer = new StringBuffer();
			for(int i = 0;i < 6;i ++){
				keyBuffer.append(keyChars.get(i));
			}
			cipher = keyBuffer.toString();
		}
		return cipher;
	}
	
	public static boolean isRest(String path, HttpServletRequest httpRequest) {
		try{
			//存在_d参数时视为rest请求
			if(isDparameter(httpRequest)){
				return true;
			}
			
			String[] path_split_arr = path.split("/");
			
			// "/".split("/") yields an empty array, so the root path returns false here instead of
			// throwing.
			if(path_split_arr.length <= 0){
				return false;
			}
			String strRealPath = path_split_arr[path_split_arr.length - 1];
			
			int fileTypeEndIndex = strRealPath.lastIndexOf("?");
			if(fileTypeEndIndex > -1){
				strRealPath = strRealPath.substring(0, fileTypeEndIndex);
			}
			//路径最后一段不带扩展名时视为rest请求
	        int fileTypeIndex = strRealPath.lastIndexOf(".");
	        
	        // The last segment must have no dot, and the path must be longer than one character.
	        // So "/a/list" is REST, while "/a/b.html" and "" are not.
	        return fileTypeIndex < 0 && path.length() > 1;
		}catch(Exception e){
			if(logger.isErrorEnabled()){
				logger.error(e.getLocalizedMessage());
			}
			return false;
		}
	}
	
	public static boolean isDparameter(HttpServletRequest httpRequest) {
		try{
			// Exceptions are logged and reported as false, so a failing parameter map never blocks
			// the caller.
			Map<String, String[]> paramMaps = httpRequest.getParameterMap();
			if(paramMaps == null 
					|| !paramMaps.containsKey("_d")){
				return false;
			}
			return true;
		}catch(Exception e){
			if(logger.isErrorEnabled()){
				logger.error(e.getLocalizedMessage());
			}
			return false;
		} 
	}
	
	public static boolean notFilterStaticResources(String postfix){
		String checkStatic = System.getProperty("security.staticresource.check");
		//配置了校验静态资源时，不放行
		if("true".equals(checkStatic)){
			return false;
		}
		if(postfix == null || postfix.trim().length() <= 0){
			return false;
		}
		//判断是否为静态资源
		return checkStaticResources(postfix);
	}
	
	public static boolean checkStaticResources(String postfix){
		if(postfix == null || postfix.trim().length() == 0){
			return false;
		}
		// When security.menu.check is "true", html suffixes are removed from the static set so
		// pages are still checked. Pictures and the other resources stay exempt.
		String checkStatic = System.getProperty("security.menu.check");
		//判断是否为html页面
		boolean isHtmlRes = SecurityCheckUtil.isHtml(postfix);
		//如果验证页面,则html页面也做验证
		if("true".equals(checkStatic) && isHtmlRes){
			return false;
		}
		return isHtmlRes 
					|| SecurityCheckUtil.isPicture(postfix) 
					|| SecurityCheckUtil.isOtherRescource(postfix);
	}

  public static boolean isStaticRes(String postfix){
    if(postfix != null && postfix.trim().length() > 0){
      // Unlike checkStaticResources, this ignores both system properties and reports html as
      // static.
      return isHtml(postfix) || isPicture(postfix) || isOtherRescource(postfix);
    }else{
      return false;
    }
  }

}
