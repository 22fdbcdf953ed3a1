/*
 * Servlet listener that, when the web application starts, loads loginportal.properties from the
 * classpath once into a static Properties object and copies its login portal URL into UmcPropUtil.
 * At shutdown it drops the loaded properties.
 */
package com.syrotro.ecp.mapp.login.listener;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.necp.umc.common.utils.UmcPropUtil;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.PropertiesLoaderUtils;

public class LoginConfigListener implements ServletContextListener {
  private static final IEcpLog LOG = EcpLogFactory.getLog(LoginConfigListener.class);
  public static final String SPRING_LOGINPORTAL_URL_KEY = "spring.security.loginportal.url";
  /**
   * classpath* can match the file in several jars; only the first resource returned is loaded.
   */
  private static final String PATH = "classpath*:/META-INF/ecp-loginportal/loginportal.properties";
  private static Properties properties = null;

  private void init() {
    try {
      // Because of this static null test, a second start in the same class loader without a
      // shutdown in between skips reloading.
      if (properties == null) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = resolver.getResources(PATH);
        if (resources != null && resources.length > 0) {
          properties = PropertiesLoaderUtils.loadProperties(resources[0]);
          String loginHtml = properties.getProperty(SPRING_LOGINPORTAL_URL_KEY);
          if (loginHtml != null) {
            UmcPropUtil.setProperty(SPRING_LOGINPORTAL_URL_KEY, loginHtml);
          }
        }
      }
    } catch (IOException e) {
      // A read failure leaves properties null and the URL unset, and startup continues.
      if (LOG.isErrorEnabled()) {
        LOG.error("/META-INF/ecp-loginportal/loginportal.properties读取出错", e);
      }
    }
  }

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    this.init();
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) {
    // Clearing and nulling lets a later contextInitialized load the file again.
    if (properties != null) {
      properties.clear();
      properties = null;
    }
  }

}
