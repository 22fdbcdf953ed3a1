/*
 * Starts logback once, from whichever hook fires first: the servlet container's context start or a
 * Spring ApplicationEnvironmentPreparedEvent. Both paths call initLogback, which checks
 * LogbackUtil.isInited, so the later trigger does nothing. The servlet path first records the
 * container's server info in ServerProps, and context shutdown calls LogbackUtil.destroy.
 */
package com.syrotro.ecp.core.service.logback;

import com.syrotro.ecp.core.service.util.LogbackUtil;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.AppServerUtil;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Order(LogbackListener.ORDER)
public class LogbackListener implements ServletContextListener, ApplicationListener<ApplicationEvent>, Ordered {

	private static final Logger LOG = LoggerFactory.getLogger(LogbackListener.class);

	public static final int ORDER = -79;

	/**
	 * Returns true only when this call performed the initialisation, so each caller writes its
	 * "Initialized" message at most once.
	 */
	private boolean initLogback() {
		//运行在Inforsuite上或配置了system.out.reset时，重设标准输出流
		AppServerUtil.AppServer currentServer = AppServerUtil.getAppServer();
		// && binds tighter than ||, so this reads (server detected and of that type) or
		// system.out.reset equals "true"; the flag works even when no server is detected.
		if (currentServer != null && AppServerUtil.ServerType.Inforsuite.equals(currentServer.getServerType())
				|| ServerProps.getProperty("system.out.reset", "false").equals("true")) {
			System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out)));
		}
		//保证只初始化一次											
		if (!LogbackUtil.isInited()) {
			LogbackUtil.initial();
			return true;
		}
		return false;
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		// Recorded before initLogback, so the value is already in ServerProps while initialisation
		// runs.
		ServerProps.setProperty("serverinfo", servletContext.getServerInfo());
		if (initLogback()) {
			servletContext.log("LogbackListener Initialized on contextInitialized");
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		servletContext.log("LogbackListener Destroyed");
		LogbackUtil.destroy();
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		//在ApplicationEnvironmentPreparedEvent事件中初始化日志
		if (event.getClass().getName().endsWith("ApplicationEnvironmentPreparedEvent")) {
			if (initLogback()) {
				LOG.info("LogbackListener Initialized on ApplicationEnvironmentPreparedEvent");
			}
		}
	}

	@Override
	public int getOrder() {
		return ORDER;
	}

}
