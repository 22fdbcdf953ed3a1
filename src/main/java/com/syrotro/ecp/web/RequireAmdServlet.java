/*
 * Serves a generated RequireJS-style bootstrap script at /assets/scripts/require.js. It gathers
 * every matching AMD config file on the classpath (the debug variant when a non-empty debug
 * parameter is sent), puts ecp.web entries first, and merges them through RequireAmdUtil. It then
 * overrides locale, version, context path and timeout, and writes a starter script followed by a
 * require.config call. Cache headers come from a system property, and the last-modified time is
 * tied to class load.
 */
package com.syrotro.ecp.web;

import com.alibaba.fastjson.JSONObject;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.Resource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebServlet(name = "RequireAmdServlet", urlPatterns = { "/assets/scripts/require.js" })
public class RequireAmdServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private static final String AMD_CONFIG_DEBUG_JS = "classpath*:/META-INF/ecp-amd/amd.config.debug.js";
	private static final String AMD_CONFIG_JS = "classpath*:/META-INF/ecp-amd/amd.config.js";

	public static final String MIME_JAVASCRIPT_CONTENTTYPE = "application/javascript";
	public static final String ENCODING = "UTF-8";

	// Set once when the class initializes and reused as both the urlArgs version and the
	// last-modified time, so both change only when the class is loaded again.
	private static Date FIRSTACCESSTIME = new Date();

	public static final String CACHE_CONTROL_MAX_AGE = "1800";

	private static final Logger LOG = LoggerFactory.getLogger(RequireAmdServlet.class);

	// Read once at class load and defaults to 30 when the property is unset; it is sent to the
	// client as waitSeconds.
	private static final int REQUIRE_TIMEOUT = System.getProperty("require.timeout") != null ? Integer
			.parseInt(System.getProperty("require.timeout")) : 30;

	protected void doGet(HttpServletRequest newReq, HttpServletResponse newResp) throws ServletException, IOException {
		newReq.setCharacterEncoding(ENCODING);
		String contextPath = newReq.getContextPath();
		String debugPrefix = newReq.getParameter("debug");
		// Any non-empty value, such as ?debug=1, selects the debug config, while ?debug= with no
		// value selects the normal one.
		boolean isDebug = debugPrefix != null && debugPrefix.length() > 0;
		String locationPattern = isDebug ? AMD_CONFIG_DEBUG_JS : AMD_CONFIG_JS;
		// 获取文件路径
		List<URL> urls = new ArrayList<URL>();
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			Resource[] resources = resolver.getResources(locationPattern);
			for (Resource resource : resources) {
				urls.add(resource.getURL());
			}
			//将ecp.web的配置排在列表前面
			Collections.sort(urls, new Comparator<URL>() {
				@Override
				public int compare(URL o1, URL o2) {
					// A URL whose path contains "/ecp.web-" or "/ecp.web/" past index 0 is moved
					// ahead, so its file becomes the base object the others merge into.
					if(o1.getPath().indexOf("/ecp.web-")>0 || o1.getPath().indexOf("/ecp.web/")>0){
						return -1;
					}
					return 1;
				}
			});
		} catch (IOException e) {
			// If lookup fails, the list may be partial or empty; with no files loaded, firstJson
			// stays null.
			e.printStackTrace();
		}
		JSONObject firstJson = null;
		JSONObject tempJson = null;
		String content = null;
		for(URL url:urls){
			InputStream inStream = null;
			try {
				inStream = url.openStream();
				content = IOUtils.toString(inStream, ENCODING);
				// Empty files are skipped, so the first non-empty file becomes the base.
				if(content==null || content.length()==0){
					continue;
				}
				if(firstJson==null){
					firstJson = JSONObject.parseObject(RequireAmdUtil.getJsonContent(content), JSONObject.class);
					firstJson = RequireAmdUtil.comboPaths(contextPath,firstJson);
				}else{
					tempJson = JSONObject.parseObject(RequireAmdUtil.getJsonContent(content), JSONObject.class);
					tempJson = RequireAmdUtil.comboPaths(contextPath,tempJson);
					firstJson = RequireAmdUtil.comboObjects(firstJson, tempJson);
				}
				if(LOG.isInfoEnabled()){
					LOG.info("加载AmdConfig配置项成功,Context:"+content);
				}
			} catch (Exception e) {
				if(LOG.isErrorEnabled()){
					LOG.error("加载AmdConfig配置项失败,Context:"+content,e);
				}
			} finally {
				IOUtils.closeQuietly(inStream);
			}
		}
		//启用LocaleName
		String localeName=RequireAmdUtil.getLocaleName(newReq);
		if (firstJson!=null && localeName!=null && localeName.length()>0){
			firstJson.put("locale", localeName);
		}
		// Applied after merging so these values win over anything in the files.
		if(firstJson!=null){
			firstJson.put("urlArgs", "_v=" + FIRSTACCESSTIME.getTime());
			firstJson.put("webContextPath", contextPath);
			firstJson.put("waitSeconds", REQUIRE_TIMEOUT);
			firstJson.remove("baseUrl");
		}
		//Cache Control
		this.setBrowserCache(newResp);
		newResp.setCharacterEncoding(ENCODING);
		newResp.setContentType(MIME_JAVASCRIPT_CONTENTTYPE);
		newResp.getWriter().write(RequireAmdUtil.getStarterContent(isDebug));
		newResp.getWriter().write("require.config(" + JSONObject.toJSONString(firstJson) + ");");
		newResp.flushBuffer();
	}

	@Override
	protected void doPost(HttpServletRequest newReq, HttpServletResponse newResp) throws ServletException, IOException {
		// Left to HttpServlet's default, which rejects POST.
		super.doPost(newReq, newResp);
	}
	@Override
	protected long getLastModified(HttpServletRequest newReq) {
		String debugPrefix = newReq.getParameter("debug");
		boolean isDebug = debugPrefix != null && debugPrefix.length() > 0;
		// Debug returns the current time so every conditional request counts as modified;
		// otherwise the fixed timestamp lets HttpServlet answer repeat requests with not-modified.
		if (isDebug) {
			return new Date().getTime();
		} else {
			return FIRSTACCESSTIME.getTime();
		}
	}

	protected void setBrowserCache(HttpServletResponse resp) {
		String maxAge = System.getProperty("cache.control.max.age");
		// "-1" disables caching, while a missing or non-integer value falls back to 1800, so "abc"
		// gives max-age=1800 and "-5" passes through as max-age=-5.
		if ("-1".equals(maxAge)) {
			resp.setHeader("Pragma", "No-cache");
			resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		} else {
			maxAge = (maxAge == null ? CACHE_CONTROL_MAX_AGE : maxAge);
			try {
				Integer.parseInt(maxAge);
			} catch (Exception ex) {
				maxAge = CACHE_CONTROL_MAX_AGE;
			}
			resp.setHeader("Cache-Control", "max-age=" + maxAge);
		}
	}

}
