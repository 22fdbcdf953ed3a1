/*
 * Reads each amd config file's JSON, resolves its paths, themes and shim css deps against a base
 * URL, and merges the results into one require.js config. For each file, the servlet calls
 * getJsonContent, then comboPaths, then comboObjects. Locale lookup and the starter script read
 * are separate helpers it calls once per request. The class holds no state; every method is static
 * and works only on its arguments, the request or the classpath.
 */
package com.syrotro.ecp.web;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public final class RequireAmdUtil {
	private static final String THEMEPATH = "path";
	private static final String CSSPREFIX = "css!";
	private static final String DEPS = "deps";
	private static final String THEMES_DEFAULT = "themes/default/";
	private static final String JSONSTART_PREFIX = "{";
	private static final String JSONEND_PREFIX = "}";
	private static final String SHIM_ATTR = "shim";
	private static final String PATHS_ATTR = "paths";
	private static final String THEMES_ATTR = "themes";
	private static final String BASE_URL = "baseUrl";
	private static final String PATH_SEPPREFX = "/";

	private static final String START_FILEPATH = "classpath*:/META-INF/resources/assets/std/plugins/requirejs/require.js";
	private static final String START_FILEPATH_DEBUG = "classpath*:/META-INF/resources/assets/std/plugins/requirejs/require.debug.js";
	
	public static final String ECP_LOCALE = "ecp_locale";

	private RequireAmdUtil() {
	};

	/**
	 * 抽离出Json
	 */
	public static String getJsonContent(String content) {
		if (content == null) {
			return null;
		}
		// The JSON is cut from the first "{" to the last "}", so any wrapper such as
		// "require.config(...);" is dropped; text with no "{" makes substring throw, which the
		// servlet catches and logs per file.
		int fistPos = content.indexOf(JSONSTART_PREFIX);
		int lastPos = content.lastIndexOf(JSONEND_PREFIX);
		String result = content.substring(fistPos, lastPos + 1);
		result = result.replaceAll("(?<!:)\\/\\/.*|\\/\\*(\\s|.)*?\\*\\/", "");
		return result;
	}

	/**
	 * 综合处理Paths
	 */
	public static JSONObject comboPaths(String contextPath, JSONObject json) {
		String baseUrl = json.getString(BASE_URL);
		if (baseUrl != null && baseUrl.length() > 0) {
			// The base URL is rebuilt under the context path: contextPath "/app" with baseUrl "js"
			// gives "/app" + "/" + "js" + "/" = "/app/js/", and "/app/js" gives "/app" + "/js" +
			// "/" = "/app/js/" because the matching prefix is not repeated.
			StringBuilder builder = new StringBuilder(contextPath);
			if (!baseUrl.startsWith("/")) {
				builder.append("/");
			}
			if (!baseUrl.startsWith(contextPath)) {
				builder.append(baseUrl);
			} else {
				builder.append(baseUrl.substring(contextPath.length()));
			}
			if (!baseUrl.endsWith("/")) {
				builder.append("/");
			}
			baseUrl = builder.toString();
			/**
			 * paths
			 */
			JSONObject paths = json.getJSONObject(PATHS_ATTR);
			if (paths != null) {
				Iterator<Map.Entry<String, Object>> it = paths.entrySet().iterator();
				String value = null;
				String key = null;
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					// Each paths value is cast to String, so a non-string value throws and the
					// whole file is rejected by the servlet's catch.
					value = (String) entry.getValue();
					key = entry.getKey();
					if (value != null) {
						// One leading slash is dropped so it is not doubled after the trailing
						// slash of baseUrl.
						if (value.startsWith(PATH_SEPPREFX)) {
							value = value.substring(1);
						}
						paths.put(key, baseUrl + value);
					}
				}
			}
			/**
			 * themes
			 */
			JSONObject themes = json.getJSONObject(THEMES_ATTR);
			if (themes != null) {
				Iterator<Map.Entry<String, Object>> it = themes.entrySet().iterator();
				JSONObject value = null;
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					value = (JSONObject) entry.getValue();
					if (value != null) {
						String path = value.getString(THEMEPATH);
						if (path != null && path.startsWith(PATH_SEPPREFX)) {
							path = path.substring(1);
						}
						// The theme entry object is changed in place, so the returned json holds
						// the rewritten path.
						value.put(THEMEPATH, baseUrl + path);
					}
				}
			}
			/**
			 * shim
			 */
			JSONObject shims = json.getJSONObject(SHIM_ATTR);
			if (shims != null) {
				Iterator<Map.Entry<String, Object>> it = shims.entrySet().iterator();
				JSONObject value = null;
				// Relative css deps are placed under the default theme folder of this file's
				// baseUrl, not under the theme chosen at runtime.
				String cssPrefix = baseUrl + THEMES_DEFAULT;
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					value = (JSONObject) entry.getValue();
					if (value != null) {
						JSONArray deps = value.getJSONArray(DEPS);
						if (deps != null) {
							String depsValue = null;
							String pathStr = null;
							for (int i = 0; i < deps.size(); i++) {
								depsValue = deps.getString(i);
								// Relative css deps gain the default theme folder. "css!a.css"
								// becomes "css!/app/js/themes/default/a.css", while "css!/x.css"
								// stays as it is.
								if (depsValue != null && depsValue.startsWith(CSSPREFIX)) {//css检验是否为相对地址，添加baseUrl
									pathStr = depsValue.substring(CSSPREFIX.length()).trim();
									if(!pathStr.startsWith(PATH_SEPPREFX)){
										// Only the first "css!" is replaced, so the rest of the
										// dependency string is kept as it was.
										depsValue = depsValue.replaceFirst(CSSPREFIX, CSSPREFIX + cssPrefix);
									}
									deps.set(i, depsValue);
								}
							}
						}
					}
				}
			}
		}
		// baseUrl is removed even when it was absent or empty, so no per-file baseUrl reaches the
		// merged config; paths in such a file are left unchanged.
		json.remove(BASE_URL); //删除baseUrl
		return json;
	}

	/**
	 * 合并对象
	 */
	public static JSONObject comboObjects(JSONObject first, JSONObject second) {
		// Null on either side returns the other object unchanged, so the first call with a null
		// base just adopts the second.
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		/**
		 * paths
		 */
		JSONObject paths = first.getJSONObject(PATHS_ATTR);
		JSONObject secondPaths = second.getJSONObject(PATHS_ATTR);
		if (paths != null && secondPaths != null) {
			// putAll replaces whole entries: a theme or shim entry with the same key in second
			// overwrites first's entry instead of merging its fields.
			paths.putAll(secondPaths);
		} else if (paths == null && secondPaths != null) {
			// first takes second's object itself, so later merges into first also modify that
			// object.
			first.put(PATHS_ATTR, secondPaths);
		}
		/**
		 * themes
		 */
		JSONObject themes = first.getJSONObject(THEMES_ATTR);
		JSONObject secondThemes = second.getJSONObject(THEMES_ATTR);
		if (themes != null && secondThemes != null) {
			themes.putAll(secondThemes);
		} else if (themes == null && secondThemes != null) {
			first.put(THEMES_ATTR, secondThemes);
		}
		/**
		 * shim
		 */
		JSONObject shim = first.getJSONObject(SHIM_ATTR);
		JSONObject secondShim = second.getJSONObject(SHIM_ATTR);
		if (shim != null && secondShim != null) {
			shim.putAll(secondShim);
		} else if (shim == null && secondShim != null) {
			first.put(SHIM_ATTR, secondShim);
		}
		return first;
	}

	/**
	 * Debug and non-debug requests read different starter files, matching the debug choice the
	 * servlet uses for the config files.
	 */
	public static String getStarterContent(boolean isDebug) {
		String fileUrl = null;
		if (!isDebug) {
			fileUrl = START_FILEPATH;
		} else {
			fileUrl = START_FILEPATH_DEBUG;
		}
		return getFileContent(fileUrl);
	}

	/**
	 * When the pattern matches several files, the last one read wins. On any failure the content
	 * read so far is returned, or "" if none.
	 */
	public static String getFileContent(String filePath) {
		// Starts as "" so a pattern with no matches writes nothing before require.config.
		String fileStr = "";
		try {
			List<URL> urls = new ArrayList<URL>();
			try {
				PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
				Resource[] resources = resolver.getResources(filePath);
				for (Resource resource : resources) {
					urls.add(resource.getURL());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			for(URL url:urls){
				InputStream inStream = url.openStream();
				try {
					fileStr = IOUtils.toString(inStream, RequireAmdServlet.ENCODING);
				} finally {
					IOUtils.closeQuietly(inStream);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileStr;
	}
	
	/**
	 * Lookup order is request parameter, then session, then cookie; a blank value counts as
	 * absent. The result may still be null or blank.
	 */
	public static String getLocaleName(HttpServletRequest newReq){
		//从请求参数获取
		String localeName = newReq.getParameter(ECP_LOCALE);
		//从session获取 例如:zh-cn
		if (localeName==null||localeName.trim().length()==0){
			// The session attribute is cast to String, so a non-string value stored under this
			// name throws ClassCastException.
			localeName = (String)getSessionAttribute(newReq, ECP_LOCALE);
		}
		//从Cookie获取
		if (localeName==null||localeName.trim().length()==0){
			 localeName = getCookie(newReq, ECP_LOCALE);
		}
		return localeName;
	}
	
	public static String getCookie(HttpServletRequest newReq,String name){
		// getCookies returns null when the request has no cookies, hence the null check.
		Cookie[] cookies = newReq.getCookies();
		String  result =null; 
		if(cookies!=null){
			for(int i=0;i< cookies.length;i++){
				// When several cookies share the name, the last one wins.
				if(cookies[i].getName().equals(name) ){
					result=cookies[i].getValue();
				}
			}
		}
		return result;
	}
	
	public static Object getSessionAttribute(HttpServletRequest newReq,String name){
		// false keeps this lookup from creating a session.
		HttpSession session = newReq.getSession(false);
		if (session != null) {
			return session.getAttribute(name);
	    }
		return null;
	}
}
