/*
 * Loads named text templates from META-INF/template on the classpath and caches the result by
 * name. findTemplateByName resolves candidates through findResources, reads the first match as
 * UTF-8 and concatenates its lines. Null or empty names return null and are never cached.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 内存日志链文件模板工具类
 */
public class MCLTemplateUtil {

	/**
	 * MCLTemplateUtil
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(MCLTemplateUtil.class);

	private static final Map<String, String> TEMPLATE_CACHE = new ConcurrentHashMap<String, String>();

	/**
	 * 查找命令请求返回模板
	 * 
	 * @param templateName
	 * @return
	 */
	public static String findTemplateByName(String templateName) {
		if(templateName == null || templateName.isEmpty()){
			return null;
		}
		
		// A cached entry is returned without searching the classpath again. This includes the
		// empty string stored for a template that was missing or could not be read.
		if (TEMPLATE_CACHE.containsKey(templateName)) {
			return TEMPLATE_CACHE.get(templateName);
		}
		StringBuilder sb = new StringBuilder();
		List<URL> urls = findResources("classpath*:/META-INF/template/" + templateName);
		if (urls.size() > 0) {
			try {

				// 读取文件
				List<String> templateLines;
				// When several classpath entries share the name, only the first URL is read.
				try (InputStream in = urls.get(0).openStream()) {
					templateLines = IOUtils.readLines(in, "UTF-8");
				}
				for (String str : templateLines) {
					// Line separators are dropped, so "a" and "b" on two lines become "ab".
					sb.append(str);
				}
			} catch (IOException e) {

				LOGGER.error("[memorychainlog]  error:" + e.getMessage(), e);
			}
		}
		TEMPLATE_CACHE.put(templateName, sb.toString());
		return sb.toString();
	}

	public static List<URL> findResources(String locationPattern) {
		List<URL> files = new ArrayList<URL>();
		try {
			PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
			Resource[] resources = resolver.getResources(locationPattern);
			for (Resource resource : resources) {
				files.add(resource.getURL());
			}
		} catch (IOException e) {
			// On failure the URLs gathered so far are still returned; an empty list means either
			// nothing matched or resolution failed.
			LOGGER.error("[memorychainlog] find resource[" + locationPattern + "] error", e);
		}
		return files;
	}
}
