/*
 * Sets up the login page URLs in ServerProps when the web application starts. contextInitialized
 * calls init, which first writes the four default URLs and then overlays values from every
 * login.properties found under META-INF/ecp-login on the classpath. contextDestroyed drops the
 * loaded properties so that a later start loads them again.
 */
package com.syrotro.ecp.framework.security;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.security.cons.CommonSecurityConst;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.util.StringUtils;

/**
 * 系统安全配置类
 */
public class SecurityConfigListener implements ServletContextListener {

	/**
	 * The classpath*: prefix collects matching files from every jar and directory on the
	 * classpath, not only the first one found.
	 */
	private static final String PATH = "classpath*:/META-INF/ecp-login/login.properties";

	/**
	 * Non-null after a start that found at least one file; it then holds the last file loaded and
	 * blocks reloading until contextDestroyed resets it.
	 */
	private static Properties properties = null;

	/**
	 * <p>Discription:[初始化]</p>
	 */
	private void init() 
	{
		try {
			// If no file matched, this stays null, and a second call writes the defaults to
			// ServerProps again.
			if (properties == null) 
			{
				//默认初始化
				ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_URL_KEY, CommonSecurityConst.DEFAULT_LOGIN_HTML);
				ServerProps.setProperty(CommonSecurityConst.QUICK_LOGIN_URL_KEY, CommonSecurityConst.DEFAULT_QUICK_LOGIN_HTML);
				ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_SUCCESS_URL_KEY, CommonSecurityConst.DEFAULT_LOGIN_SUCCESS_HTML);
				ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_PROCESSING_URL_KEY, CommonSecurityConst.DEFAULT_LOGIN_PROCESSING_URL);
				
				PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
				Resource[] resources = resolver.getResources(PATH);
				if (resources != null && resources.length > 0) {
					for (int i = 0; i < resources.length; i++) 
					{
						// Files are applied one after another, key by key, so if two jars both set
						// the login URL, the file visited last wins.
						properties = PropertiesLoaderUtils.loadProperties(resources[i]);
						String loginHtml = properties.getProperty(CommonSecurityConst.SPRING_LOGIN_URL_KEY);
						// A blank value, or one equal to the default, leaves the current setting
						// alone, so a later file cannot put a key back to its default after an
						// earlier file changed it.
						if (!StringUtils.isEmpty(loginHtml) && !loginHtml.equals(CommonSecurityConst.DEFAULT_LOGIN_HTML))
						{
							ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_URL_KEY, loginHtml);
						}
						String loginSuccessHtml = properties.getProperty(CommonSecurityConst.SPRING_LOGIN_SUCCESS_URL_KEY);
						if (!StringUtils.isEmpty(loginSuccessHtml) && !loginSuccessHtml.equals(CommonSecurityConst.DEFAULT_LOGIN_SUCCESS_HTML))
						{
							ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_SUCCESS_URL_KEY, loginSuccessHtml);
						}
						String quickLoginHtml = properties.getProperty(CommonSecurityConst.QUICK_LOGIN_URL_KEY);
						if (!StringUtils.isEmpty(quickLoginHtml) && !quickLoginHtml.equals(CommonSecurityConst.DEFAULT_QUICK_LOGIN_HTML))
						{
							ServerProps.setProperty(CommonSecurityConst.QUICK_LOGIN_URL_KEY, quickLoginHtml);
						}
						String loginProcessingHtml = properties.getProperty(CommonSecurityConst.SPRING_LOGIN_PROCESSING_URL_KEY);
						if(!StringUtils.isEmpty(loginProcessingHtml) && !loginProcessingHtml.equals(CommonSecurityConst.DEFAULT_LOGIN_PROCESSING_URL))
						{
							ServerProps.setProperty(CommonSecurityConst.SPRING_LOGIN_PROCESSING_URL_KEY,loginProcessingHtml);
						}
					}
				
				}
			}
		} catch (IOException e) {
			// Reading stops at the failing file; the defaults and any overrides already written
			// stay in ServerProps.
			e.printStackTrace();
		}
	}

	public void contextInitialized(ServletContextEvent sce) {
		init();
	}

	public void contextDestroyed(ServletContextEvent sce) {
		if (properties != null) {
			properties.clear();
			properties = null;
		}
	}

}
