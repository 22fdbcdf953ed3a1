/*
 * Bridges Spring Boot's environment preparation and the servlet container's lifecycle for the
 * framework. When the environment is ready, it records the main class name and hands the
 * application configuration property sources to PropertyNameHandler. It then fills the server
 * context path and port from an EmbeddedServer annotation and, for web applications, starts the
 * configured adapter. When the servlet context starts, it runs each ServletContextListener that
 * ClassUtil discovers, sorted by order annotation and timed by UpTimeTracer, then initializes the
 * app server and, where enabled, a Tomcat WebSocket container; on shutdown it notifies the
 * discovered listeners.
 */
package com.syrotro.ecp.core.boot.web;

import com.syrotro.ecp.core.boot.web.config.ConfigFactory;
import com.syrotro.ecp.core.boot.web.config.IConfigAdapter;
import com.syrotro.ecp.core.boot.web.property.PropertyNameHandler;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.util.AppServerUtil;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.framework.util.UpTimeTracer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.websocket.server.ServerContainer;

import org.apache.catalina.core.ApplicationContext;
import org.apache.catalina.core.ApplicationContextFacade;
import org.apache.tomcat.websocket.server.WsServerContainer;
import org.springframework.beans.BeanUtils;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.EnumerablePropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.data.util.ReflectionUtils;

public class CommonServletContextListener implements ServletContextListener, ApplicationListener<ApplicationEnvironmentPreparedEvent>, Ordered {
	/**
	 * Name of the property source that, when present, holds a List whose elements are each cast to
	 * EnumerablePropertySource.
	 */
	private static final String APPLICATION_CONFIGURATION = "applicationConfigurationProperties";
	
	@Override
	public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
		Class<?> mainCls = event.getSpringApplication().getMainApplicationClass();
		if (mainCls != null) {
			System.setProperty("mapp.mainApplicationClass", mainCls.getName());
		}
		
		ConfigurableEnvironment environment = event.getEnvironment();
		PropertySource propertySource = environment.getPropertySources().get(APPLICATION_CONFIGURATION);
		if (propertySource != null) {
			List source = (List)propertySource.getSource();
			if (source != null && source.size() > 0) {
				for (int i=0; i<source.size(); i++) {
					EnumerablePropertySource eps = (EnumerablePropertySource)source.get(i);
					
					PropertyNameHandler.setValues(eps);
				}
			}
		}
		else {
			// Without that combined source, each source whose name starts with "applicationConfig"
			// is passed on instead; each must be enumerable, or the cast throws
			// ClassCastException.
			Iterator<PropertySource<?>> iter = environment.getPropertySources().iterator();
			while (iter.hasNext()) {
				PropertySource obj = iter.next();
				if (obj.getName().startsWith("applicationConfig")) {
					EnumerablePropertySource eps = (EnumerablePropertySource) obj;
					
					PropertyNameHandler.setValues(eps);
				}
			}
		}
		
		// EmbeddedServer values only fill gaps, so an existing server.contextpath or server.port
		// wins. A contextPath of "shop" becomes "/shop", and a port of 0 or less is ignored.
		if (mainCls != null) {
			Annotation[] annotations = mainCls.getAnnotations();
			for (Annotation annotation : annotations) {
				if (annotation instanceof EmbeddedServer) {
					EmbeddedServer serverAnno = (EmbeddedServer)annotation;
					String contextPath = serverAnno.contextPath();
					if (!contextPath.startsWith("/")) {
						contextPath = "/" + contextPath;
					}
					
					String existPath = ServerProps.getProperty("server.contextpath");
					if (existPath == null) {
						ServerProps.setProperty("server.contextpath", contextPath);
					}
					
					int port = serverAnno.port();
					if (port > 0) {
						String existPort = ServerProps.getProperty("server.port");
						if (existPort==null) {
							ServerProps.setProperty("server.port", String.valueOf(port));
						}
					}
				}
			}
		}
		// The config adapter starts only in a web environment, and only when the factory built
		// one.
		if (event.getSpringApplication().isWebEnvironment()) {
			IConfigAdapter configAdapter = ConfigFactory.buildConfigAdapter();
			if (configAdapter != null) {
				configAdapter.configStart();
			}
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		// Total startup time runs from here to the end of this method, with each listener and
		// initAppServer timed as sub-events.
		UpTimeTracer upTimeTracer = new UpTimeTracer("CommonServletContextListener", "contextInitialized");
		upTimeTracer.begintTotalEvent();
		
		ServletContext servletContext = event.getServletContext();
		servletContext.log("CommonServletContextListener Initialized");
		
		List<ServletContextListener> listeners = ClassUtil.findObjectByInterface(ServletContextListener.class);
		// Sorting by order annotation fixes the order in which discovered listeners are
		// initialized; an array of the list's size receives the result.
		ServletContextListener[] sorted = (ServletContextListener[]) ResourceUtil.sortByOrderAnnotation(listeners,
				new ServletContextListener[listeners.size()]);
		
		for (ServletContextListener listener : sorted) {
			upTimeTracer.beginSubEvent();
			listener.contextInitialized(event);
			upTimeTracer.endSubEvent(listener.getClass().getName());
		}
		
		upTimeTracer.beginSubEvent();
		AppServerUtil.initAppServer(servletContext);
		upTimeTracer.endSubEvent("initAppServer");
		
		initWebSocket(servletContext);
		
		upTimeTracer.endTotalEvent();
	}
	
	private void initWebSocket(ServletContext servletContext) {
		try {
			// WebSocket support is on when server.websocket is exactly "true" or when the
			// WebSocketConfig class can be loaded.
			boolean enabled = "true".equals(java.lang.System.getProperty("server.websocket"));
			
			if (!enabled) {
				Class<?> cls = ClassUtil.getClass("com.syrotro.ecp.component.websocket.service.WebSocketConfig");
				if (cls != null) {
					enabled = true;
				}
			}
			
			if (enabled) {
				// Reflection walks Tomcat's internals: the facade in the ServletContext's sc
				// field, then its context field, which is the ApplicationContext that
				// WsServerContainer's constructor takes. The container is stored under the
				// ServerContainer class name, the attribute where the javax.websocket API looks
				// for it; without a matching constructor, nothing is stored.
				Object sc = ClassUtil.getFieldValue(servletContext, "sc");
				
				ApplicationContextFacade acf = (ApplicationContextFacade) sc;
				
				Object context = ClassUtil.getFieldValue(acf, "context");
				
				ApplicationContext appContext = (ApplicationContext) context;
				
				Constructor<?> constructor = ReflectionUtils.findConstructor(WsServerContainer.class, appContext);
				if (constructor != null) {
					Object container = BeanUtils.instantiateClass(constructor, appContext);
					
					servletContext.setAttribute(ServerContainer.class.getName(), container);
				}
			}
		}
		catch (Throwable t) {
			//注意，这里不可以抛异常，应该是websocket模块没放上去，就不能抛异常阻尼正常启动
			servletContext.log("CommonServletContextListener websocket initialization skipped", t);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		// Destruction notifies the discovered listeners in discovery order, without the sorting or
		// timing used at initialization.
		ServletContext servletContext = event.getServletContext();
		servletContext.log("CommonServletContextListener Destroyed");
		
		List<ServletContextListener> listeners = ClassUtil.findObjectByInterface(ServletContextListener.class);
		for (ServletContextListener listener : listeners) {
			listener.contextDestroyed(event);
		}
	}

	@Override
	public int getOrder() {
		// A low value orders this listener ahead of Ordered listeners with higher values.
		return -99;
	}

}
