/*
 * Finds an entity's .hbm.xml mapping and decides who loads it. loadResources first asks the loader
 * classes listed in hbm.loader files and caches, per entity, the loader that answered. Otherwise
 * it falls back to the inherited parse, which calls loadResource here for each entity it reaches.
 * loadResource tries several class loaders on a package-style path, then a classpath scan, and
 * throws when nothing is found. The loader list and cache are static, so every instance shares
 * them.
 */
package com.syrotro.ecp.core.service.dataaccess.hbm;

import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.internal.config.ApplicationConfig;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.IOUtils;
import org.hibernate.cfg.Environment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHbmLoader extends AbstractHbmLoader implements IHbmLoader {
	private static final Logger LOG = LoggerFactory.getLogger(DefaultHbmLoader.class);
	/**
	 * Optional; when null, lookup starts at the thread context class loader.
	 */
	private transient ClassLoader classLoader;

	public void setClassLoader(ClassLoader classLoader) {
		this.classLoader = classLoader;
	}

	/**	
	 * 获取对应实体的资源文件路径
	 */
	protected String getResourcePathByEntityName(String entityName) {
		// Example: "com.x.Dept" becomes "/com/x/Dept.hbm.xml".
		StringBuilder path = new StringBuilder();
		String[] packages = entityName.split("\\.");
		for (String s : packages) {
			path.append("/");
			path.append(s);
		}
		path.append(HBM_SUFFIXES);
		return path.toString();
	}

	//################################################################################################
	//   在包类META-INF/ecp-orm下查找，支持外部hbm.loader依赖
	//################################################################################################
	/**
	 * 根据实体名获取实体HBM映射的XML文件输入流
	 * 先从实体所在包查找该HBM
	 * 然后从classPath 根目录查找
	 * 都找不到，就会抛出异常
	 * @param entityName 实体名
	 */
	@Override
	public HbmResourceModel loadResource(final String entityName) {
		HbmResourceModel resourceModel = new HbmResourceModel();
		InputStream is = null;
		String resource = getResourcePathByEntityName(entityName);
		// Class loaders expect resource paths without a leading slash.
		String path = resource.startsWith("/") ? resource.substring(1) : resource;
		
		if (classLoader != null) 
			is = classLoader.getResourceAsStream(path);
		if (is == null) {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			if (classLoader != null) 
				is = classLoader.getResourceAsStream(path);
			// Without a leading slash, this lookup resolves relative to Environment's package,
			// org/hibernate/cfg.
			if (is == null) 
				is = Environment.class.getResourceAsStream(path);
			if (is == null) 
				is = Environment.class.getClassLoader().getResourceAsStream(path);
			// 通过扫描的方式，加载外部的实体配置
			if (is == null){
				try{
					// The scan uses the dotted entity name as the file name, such as
					// META-INF/ecp-orm/com.x.Dept.hbm.xml, and keeps the first URL that opens.
					// Scan errors are printed and fall through to the not-found branch.
					String hbm = HBM_CONFIG_PARH +entityName+HBM_SUFFIXES;
					List<URL> urls = ResourceUtil.findResources(hbm);

					for(URL url : urls){
						is = url.openStream();
						if(is != null) break;
					}
				}catch(Exception e){e.printStackTrace();}
			}
		}
		if (is == null) {
			if (LOG.isErrorEnabled()) {
				String hbm = HBM_CONFIG_PARH +entityName+HBM_SUFFIXES;
				LOG.error("实体找不到名称为：" +entityName+ "的配置文件,查找路径为 "+hbm);
			}
			// Logs the scan path, then fails with error code E0203.0001.
			throw new DataaccessException("E0203.0001");
		}
		resourceModel.setEntityName(entityName);
		resourceModel.setInputStream(is);
		return resourceModel;
	}

	private static final String HBM_CONFIG_PARH = "classpath*:/META-INF/ecp-orm/";
	private static final String HBM_LOADER_PARH = "classpath*:/META-INF/ecp-orm/hbm.loader";
	private static final Set<String> loaders = new CopyOnWriteArraySet<String>();

	private static final Map<String, IHbmLoader> loaderCache = new ConcurrentHashMap<String, IHbmLoader>(); 

	public Map<String, IHbmResourceModel> loadResources(String entityName) {
		try {
			// The hbm.loader files are read only while the set is empty, so if none list a loader
			// they are read again on every call.
			if (loaders.isEmpty()) {
				List<URL> loaderFiles = ResourceUtil.findResources(HBM_LOADER_PARH);
				for (URL url : loaderFiles) {
					InputStream in = url.openStream();
					List<String> loaderNames;
					try {
						loaderNames = IOUtils.readLines(in, ApplicationConfig.INSTANCE
								.getCharset());
					} finally {
						in.close();
					}
					for (String loader : loaderNames) {
						// Each line is a loader class name, and this class's own name is skipped
						// so delegation cannot loop back into it.
						if (!DefaultHbmLoader.class.getName().equals(loader)) {
							loaders.add(loader);
						}
					}
				}
			}

			// An entity answered before goes straight to the same cached loader instance.
			if (loaderCache.containsKey(entityName)) {
				return loaderCache.get(entityName).loadResources(entityName);
			} else {
				for (String loader : loaders) {
					// Uncached lookups create each listed loader with its no-argument constructor;
					// the first non-empty result is cached and returned.
					Class<?> cls = Class.forName(loader);
					IHbmLoader hbmLoader = (IHbmLoader) cls.newInstance();
					Map<String, IHbmResourceModel> resourceModels = hbmLoader.loadResources(entityName);
					if (resourceModels != null && !resourceModels.isEmpty()) {
						loaderCache.put(entityName, hbmLoader);
						return resourceModels;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including one from a cached loader, is printed, and the inherited parse
			// is used instead.
			e.printStackTrace();
		}
		return getConfigEntityName(entityName);
	}
}
