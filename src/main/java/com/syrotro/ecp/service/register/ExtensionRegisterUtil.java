package com.syrotro.ecp.service.register;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Extensions registered at an extension point. Each jar registers its items in
 * META-INF/ecp-extension/&lt;point&gt;.json, a JSON array of the point's item type; the items
 * of every such file on the class path are returned together.
 */
public final class ExtensionRegisterUtil {

	private static final String LOCATION = "classpath*:/META-INF/ecp-extension/";

	private ExtensionRegisterUtil() {
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] getExtensions(String point, Class<T> type) {
		List<T> items = new ArrayList<T>();
		try {
			Resource[] resources = new PathMatchingResourcePatternResolver().getResources(LOCATION + point + ".json");
			for (Resource resource : resources) {
				InputStream in = resource.getInputStream();
				try {
					List<T> list = JSON.parseArray(IOUtils.toString(in, StandardCharsets.UTF_8), type);
					if (list != null) {
						items.addAll(list);
					}
				}
				finally {
					in.close();
				}
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return items.toArray((T[]) Array.newInstance(type, items.size()));
	}
}
