/*
 * Spring configuration for the framework's embedded web tier. It builds a Tomcat factory from
 * MappConst values and system properties, sets multipart limits, and registers the UTF-8, optional
 * resource-cache and GeneralFilter filters. It also registers the DispatcherServlet with the
 * framework's XML context files, an optional web service servlet, the servlet context listener and
 * the response advice. System properties are read when each bean is created, so they must be set
 * before then.
 */
package com.syrotro.ecp.core.boot.web;

import com.syrotro.ecp.core.boot.web.extend.CommonResponseAdvice;
import com.syrotro.ecp.core.framework.web.GeneralFilter;
import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.filter.ResourceFilter;
import com.syrotro.ecp.framework.mvc.DispatcherServletHolder;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.MultipartConfigElement;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Lifecycle;
import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.util.ServerInfo;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.embedded.AbstractEmbeddedServletContainerFactory;
import org.springframework.boot.context.embedded.MimeMappings;
import org.springframework.boot.context.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.context.embedded.tomcat.TomcatContextCustomizer;
import org.springframework.boot.context.embedded.tomcat.TomcatEmbeddedServletContainerFactory;
import org.springframework.boot.web.servlet.ErrorPage;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.MultipartConfigFactory;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

@Configuration
public class CommonWebConfiguration {

	@Bean
	public AbstractEmbeddedServletContainerFactory servletContainer() {
		// 指定tomcat的服务端口
		int httpPort = MappConst.getServerPort();
		String contextPath = MappConst.getServerContextPath();

		// Tomcat's factory takes the root context as an empty string, so "/" becomes "".
		if (contextPath != null && contextPath.equals("/")) {
			contextPath = "";
		}

		MimeMappings mimeMappings = new MimeMappings(MimeMappings.DEFAULT);
		// server.mimeMappings adds to Spring Boot's default mappings as comma-separated
		// extension@type pairs: "md@text/markdown,log@text/plain" adds two entries, and a pair
		// without exactly one "@" is skipped.
		String mappings = System.getProperty("server.mimeMappings");
		if (mappings != null && mappings.trim().length() > 0) {
			String[] mapStrs = mappings.split(",");
			for (String mapStr : mapStrs) {
				String[] strs = mapStr.split("@");
				if (strs.length == 2) {
					mimeMappings.add(strs[0], strs[1]);
				}
			}
		}

		String serverName = MappConst.getServerName();
		String httpMethods = System.getProperty("server.httpMethods");
		AbstractEmbeddedServletContainerFactory webServerFactory = null;

		TomcatEmbeddedServletContainerFactory factory = new TomcatEmbeddedServletContainerFactory() {
			@Override
			protected void postProcessContext(Context context) {
				if ((httpMethods != null) && (httpMethods.trim().length() > 0)) {
					SecurityConstraint securityConstraint = new SecurityConstraint();
					SecurityCollection collection = new SecurityCollection();
					collection.addPattern("/*");

					// 其它的需要处理的方法
					if ((httpMethods != null) && (httpMethods.trim().length() > 0)) {
						String[] strs = httpMethods.split(",");
						for (String str : strs) {
							collection.addMethod(str);
						}
					}

					securityConstraint.addCollection(collection);
					context.setDenyUncoveredHttpMethods(true);
					context.addConstraint(securityConstraint);
				}
			}
		};

		factory.addContextCustomizers(new TomcatContextCustomizer() {
			@Override
			public void customize(Context context) {
				context.addLifecycleListener(new LifecycleListener() {
					@Override
					public void lifecycleEvent(LifecycleEvent event) {
						// At configure start, server.cache.ttl switches on Tomcat's resource cache
						// with that time to live in milliseconds; a non-numeric value throws
						// NumberFormatException.
						if (event.getType().equals(Lifecycle.CONFIGURE_START_EVENT)) {
							String cacheTTL = System.getProperty("server.cache.ttl");
							if (StringUtil.isNotEmptyString(cacheTTL)) {
								context.getResources().setCachingAllowed(true);
								context.getResources().setCacheTtl(Integer.parseInt(cacheTTL));
							}
						}
					}
				});
			}
		});

		factory.setPort(httpPort);
		factory.setDisplayName(serverName);
		factory.addConnectorCustomizers(new TomcatConnectionCustomizer());
		factory.setContextPath(contextPath);
		factory.setMimeMappings(mimeMappings);

		webServerFactory = factory;

		// 设置错误页面
		Set<ErrorPage> errorPages = new HashSet<>();
		// Tomcat resolves the locations inside the context. A 400 shares the 404 page, and a 502
		// shares the 500 page.
		errorPages.add(new ErrorPage(HttpStatus.BAD_REQUEST, "/error/ecp_404.html"));
		errorPages.add(new ErrorPage(HttpStatus.NOT_FOUND, "/error/ecp_404.html"));
		errorPages.add(new ErrorPage(HttpStatus.BAD_GATEWAY, "/error/ecp_500.html"));
		errorPages.add(new ErrorPage(HttpStatus.INTERNAL_SERVER_ERROR, "/error/ecp_500.html"));
		webServerFactory.setErrorPages(errorPages);

		// 设置Server响应
		String builtYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// The default identity "ecp" replaces Tomcat's own serverInfo string below.
		String header = System.getProperty("server.header", "ecp");

		// server.tomcat.basedir serves as both Tomcat's base directory and its document root, and
		// multipartConfigElement also uses it as the location for upload files.
		if (java.lang.System.getProperty("server.tomcat.basedir") != null) {
			File baseDirectory = new File(java.lang.System.getProperty("server.tomcat.basedir"));
			factory.setBaseDirectory(baseDirectory);

			factory.setDocumentRoot(baseDirectory);
		}

		// ServerInfo's static fields are overwritten by reflection so that Tomcat reports the
		// header, version "2.0" and the year instead of its own values.
		setServerInfo(ServerInfo.class, "serverInfo", header);
		setServerInfo(ServerInfo.class, "serverNumber", "2.0");
		setServerInfo(ServerInfo.class, "serverBuilt", builtYear);

		return webServerFactory;
	}

	/**
	 * Sets a static field by reflection; a missing field is skipped and any failure is ignored,
	 * which leaves Tomcat's value unchanged.
	 */
	private void setServerInfo(Class<?> cls, String fieldName, String fieldValue) {
		try {
			Field field = ClassUtil.getClassField(cls, fieldName);
			if (field != null) {
				field.setAccessible(true);

				field.set(null, fieldValue);
			}
		}
		catch (Throwable t) {
		}
	}

	@Bean
	public MultipartConfigElement multipartConfigElement() {
		MultipartConfigFactory factory = new MultipartConfigFactory();
		// Sizes are strings such as "20MB" or "512KB"; without the properties, each file may be up
		// to 100MB and a whole request up to 500MB.
		if (java.lang.System.getProperty("server.maxFileSize") != null) {
			factory.setMaxFileSize(java.lang.System.getProperty("server.maxFileSize"));
		}
		else {
			factory.setMaxFileSize("100MB"); // KB,MB
		}
		if (java.lang.System.getProperty("server.maxRequestSize") != null) {
			factory.setMaxRequestSize(java.lang.System.getProperty("server.maxRequestSize"));
		}
		else {
			factory.setMaxRequestSize("500MB");
		}
		if (java.lang.System.getProperty("server.tomcat.basedir") != null) {
			factory.setLocation(java.lang.System.getProperty("server.tomcat.basedir"));
		}
		return factory.createMultipartConfig();
	}

	// 编码设置
	@Bean
	public FilterRegistrationBean filterRegistrationBean() {
		// Forcing the encoding applies UTF-8 to responses as well as requests, even when the
		// client named another charset.
		FilterRegistrationBean registrationBean = new FilterRegistrationBean();
		CharacterEncodingFilter characterEncodingFilter = new CharacterEncodingFilter();
		characterEncodingFilter.setForceEncoding(true);
		characterEncodingFilter.setEncoding("UTF-8");
		registrationBean.setFilter(characterEncodingFilter);
		return registrationBean;
	}
	
	@Bean
	@ConditionalOnProperty(name="RSC_SVRCACHE_ENABLED", havingValue="true")
	public FilterRegistrationBean resourceRegistrationBean() {
		FilterRegistrationBean registrationBean = new FilterRegistrationBean();
		ResourceFilter resourceFilter = new ResourceFilter();
		registrationBean.setFilter(resourceFilter);
		registrationBean.setOrder(-1);
		return registrationBean;
	}

	/**
	 * Outside UAP (where UapProxyFilter is handed to the host) each request goes through the framework's
	 * GeneralFilter, and on down the chain unless one of its IFilter delegates refused it (filter-proxy).
	 */
	@Bean
	public FilterRegistrationBean generalFilterRegistrationBean(final GeneralFilter generalFilter) {
		// OncePerRequestFilter limits GeneralFilter to one pass per request. Any non-null
		// filter-proxy attribute stops the chain, so the response is whatever GeneralFilter
		// produced.
		FilterRegistrationBean registrationBean = new FilterRegistrationBean(new OncePerRequestFilter() {
			@Override
			protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response,
					FilterChain chain) throws ServletException, IOException {
				generalFilter.doFilter(request, response);
				if (request.getAttribute("filter-proxy") == null) {
					chain.doFilter(request, response);
				}
			}
		});
		registrationBean.setName("GeneralFilter");
		return registrationBean;
	}

	@Bean
	public CommonServletContextListener contextLoaderListener() {
		return new CommonServletContextListener();
	}

	/**
	 * contextInitializerClasses is passed on as an init parameter, and contextClass is loaded by
	 * name; an unknown contextClass is ignored, which leaves the DispatcherServlet's default
	 * context class.
	 */
	private void customApplicationContext(ServletRegistrationBean bean, DispatcherServlet servlet) {
		String initcls = java.lang.System.getProperty("contextInitializerClasses");
		if (initcls != null) {
			bean.addInitParameter("contextInitializerClasses", initcls);
		}

		String contextClassName = java.lang.System.getProperty("contextClass");
		if (contextClassName != null) {
			try {
				Class<?> contextClass = Class.forName(contextClassName);

				servlet.setContextClass(contextClass);
			}
			catch (ClassNotFoundException e) {
			}
		}
	}

	@Bean
	public ServletRegistrationBean servletRegistrationBean() {
		DispatcherServlet servlet = new DispatcherServlet();
		ServletRegistrationBean bean = new ServletRegistrationBean(servlet, new String[] {});
		// classpath*: loads every matching file from every jar, and the wildcard entries let other
		// modules contribute ecp.*.xml, web*.xml or sgcc-spring contexts.
		bean.addInitParameter("contextConfigLocation", "classpath*:/META-INF/ecp-spring/ecp-web.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp-core.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp-session.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp.orm.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp.mapp.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp.rest.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp.*.xml,"
				+ "classpath*:/META-INF/ecp-spring/ecp.*.*.xml,"
				+ "classpath*:/META-INF/ecp-spring/web*.xml,"
				+ "classpath*:/META-INF/sgcc-spring/*.xml"
				);
		customApplicationContext(bean, servlet);
		// Inside a @Configuration class, this call goes through the container, so the servlet gets
		// the same multipart settings bean.
		bean.setMultipartConfig(multipartConfigElement());
		// Load on startup 1 creates the DispatcherServlet's context when the server starts instead
		// of on the first request.
		bean.setLoadOnStartup(1);
		bean.setName("dispatcherServletRegistration");

		// ApplicationBuilder.run calls DispatcherServletHolder.postConstruct after startup, and by
		// then this servlet is in the holder.
		DispatcherServletHolder.INSTANCE.setDispatcherServlet(servlet);
		return bean;
	}

	@Bean
	@ConditionalOnClass(name="com.syrotro.ecp.framework.servlet.WebServiceServlet")
	public ServletRegistrationBean cxfServletRegistrationBean() {
		Servlet servlet = null;
		try {
			servlet = (Servlet) Class.forName("com.syrotro.ecp.framework.servlet.WebServiceServlet").newInstance();
			
			return new ServletRegistrationBean(servlet, new String[] { "/cxf/*" });
		}
		catch (Exception e) {
			throw new IllegalStateException("Cannot create com.syrotro.ecp.framework.servlet.WebServiceServlet", e);
		}
	}

	/**
	 * 配置，这个可以在其他的jar包中捞
	 */
	@Bean
	public static BeanFactoryPostProcessor webComponentsBeanFactoryPostProcessor() {
		return new WebComponentsBeanFactoryPostProcessor("com.syrotro");
	}
	
	@Bean
	public ResponseBodyAdvice<?> commonResponseAdvice(){
		return new CommonResponseAdvice();
	}
	
}
