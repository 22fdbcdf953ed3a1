/*
 * Finds classes under the base package that carry @WebServlet, @WebFilter or @WebListener,
 * registers each one through a provider chosen by the ServletContext's implementation class, and
 * logs a matching web.xml fragment. Spring calls postProcessBeanFactory, which takes the context
 * from ServerProps and hands it to register. register checks the enable flag, picks and
 * initialises the provider, scans the classpath, and then passes each candidate to
 * registerServlet, registerFilter or registerListener. Those methods skip duplicates, call the
 * provider, and append XML to the three shared builders. register creates those builders, so it
 * must run before any of the three register methods.
 */
package com.syrotro.ecp.framework.listener;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.listener.wegresiter.Weblogic103Register;

import java.beans.Introspector;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.DispatcherType;
import javax.servlet.ServletContext;
import javax.servlet.annotation.WebFilter;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebListener;
import javax.servlet.annotation.WebServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.annotation.Order;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

public class WebComponentRegister implements BeanFactoryPostProcessor {

	/**
	 * Keyed by the fully qualified class name of the ServletContext implementation; register looks
	 * up context.getClass().getName() here, so a container whose context class has no entry gets
	 * nothing registered.
	 */
	private final Map<String, IWebComponentRegister> registers = new HashMap<String, IWebComponentRegister>(1);

	private final Logger logger = LoggerFactory.getLogger(WebComponentRegister.class);

	private final boolean register;

	public WebComponentRegister() {
		// String.equals is case sensitive, so only the exact value "true" enables scanning;
		// "TRUE", "yes" or a missing property (default "false") leave it off.
		register = "true".equals(ServerProps.getProperty("necp.scanwebcomp.enabled", "false"));
		registers.put("weblogic.servlet.internal.WebAppServletContext", new Weblogic103Register());
	}

	private static final String WEB_SERVLET_ANNOTATION_TYPE = WebServlet.class.getName();
	private static final String WEB_FILTER_ANNOTATION_TYPE = WebFilter.class.getName();
	private static final String WEB_LISTENER_ANNOTATION_TYPE = WebListener.class.getName();

	/**
	 * The LinkedHashSet keeps the include filters in servlet, filter, listener order.
	 */
	private static final Set<String> SUPPORTED_WEB_ANNOTATION_TYPES = new LinkedHashSet<String>(Arrays.asList(WEB_SERVLET_ANNOTATION_TYPE,
			WEB_FILTER_ANNOTATION_TYPE, WEB_LISTENER_ANNOTATION_TYPE));

	/**
	 * Every fragment piece is indented with tabs and ends its line with CRLF, so the logged text
	 * can be pasted into web.xml as is.
	 */
	private static final String SERVLET = "\t<servlet>\r\n";
	private static final String SERVLET_END = "\t</servlet>\r\n";

	private static final String SERVLET_NAME = "\t\t<servlet-name>";
	private static final String SERVLET_NAME_END = "</servlet-name>\r\n";
	private static final String SERVLET_CLASS = "\t\t<servlet-class>";
	private static final String SERVLET_CLASS_END = "</servlet-class>\r\n";

	private static final String INIT_PARAM = "\t\t<init-param>";
	private static final String INIT_PARAM_END = "</init-param>\r\n";
	private static final String PARAM_NAME = "\t\t\t<param-name>";
	private static final String PARAM_NAME_END = "</param-name>\r\n";
	private static final String PARAM_VALUE = "\t\t\t<param-value>";
	private static final String PARAM_VALUE_END = "</param-value>\r\n";

	private static final String LOAD_ON_STARTUP = "\t\t<load-on-startup>";
	private static final String LOAD_ON_STARTUP_END = "</load-on-startup>\r\n";

	private static final String SERVLET_MAPPING = "\t<servlet-mapping>\r\n";
	private static final String SERVLET_MAPPING_END = "\t</servlet-mapping>\r\n";

	private static final String URL_PATTERN = "\t\t<url-pattern>";
	private static final String URL_PATTERN_END = "</url-pattern>\r\n";

	private static final String FILTER = "\t<filter>\r\n";
	private static final String FILTER_END = "\t</filter>\r\n";

	private static final String FILTER_NAME = "\t\t<filter-name>";
	private static final String FILTER_NAME_END = "</filter-name>\r\n";
	private static final String FILTER_CLASS = "\t\t<filter-class>";
	private static final String FILTER_CLASS_END = "</filter-class>\r\n";

	private static final String FILTER_MAPPING = "\t<filter-mapping>\r\n";
	private static final String FILTER_MAPPING_END = "\t</filter-mapping>\r\n";

	private static final String LISTENER = "\t<listener>\r\n";
	private static final String LISTENER_END = "\t</listener>\r\n";

	private static final String LISTENER_CLASS = "\t\t<listener-class>";
	private static final String LISTENER_CLASS_END = "</listener-class>\r\n";

	private static final String DISPATCHER = "\t\t<dispatcher>";
	private static final String DISPATCHER_END = "</dispatcher>\r\n";

	/**
	 * These stay null until register creates them just before its loop, and the build*Xml calls in
	 * the register* methods append to them.
	 */
	private StringBuilder servletBuilder = null;
	private StringBuilder filterBuilder = null;
	private StringBuilder listenerBuilder = null;

	/**
	 * Writes one servlet element and then its servlet-mapping. Each init param gets its own
	 * init-param pair, and each URL pattern gets its own url-pattern line.
	 */
	private void buildServletXml(StringBuilder builder, String name, String clazz, String[] urlPatterns, Map initArgs, int order) {
		builder.append(SERVLET);
		builder.append(SERVLET_NAME);
		builder.append(name);
		builder.append(SERVLET_NAME_END);
		builder.append(SERVLET_CLASS);
		builder.append(clazz);
		builder.append(SERVLET_CLASS_END);
		buildInitParamXml(builder, initArgs);
		// The load-on-startup element is written only for a positive order, so 0 and -1 both omit
		// it even though registerServlet may pass 0.
		if (order > 0) {
			builder.append(LOAD_ON_STARTUP);
			builder.append(order);
			builder.append(LOAD_ON_STARTUP_END);
		}
		builder.append(SERVLET_END);
		builder.append(SERVLET_MAPPING);
		builder.append(SERVLET_NAME);
		builder.append(name);
		builder.append(SERVLET_NAME_END);
		for (String urlPattern : urlPatterns) {
			builder.append(URL_PATTERN);
			builder.append(urlPattern);
			builder.append(URL_PATTERN_END);
		}
		builder.append(SERVLET_MAPPING_END);
	}

	/** Each init param gets its own init-param pair. */
	private void buildInitParamXml(StringBuilder builder, Map initArgs) {
		// A null or empty map writes nothing; the entries come out in HashMap iteration order,
		// which need not match the order of the annotation's initParams.
		if (initArgs != null && initArgs.size() > 0) {
			for (Object obj : initArgs.entrySet()) {
				// This cast holds because convertToMap builds String-to-String maps.
				Map.Entry<String, String> entry = (Map.Entry<String, String>) obj;
				builder.append(INIT_PARAM);
				builder.append(PARAM_NAME);
				builder.append(entry.getKey());
				builder.append(PARAM_NAME_END);
				builder.append(PARAM_VALUE);
				builder.append(entry.getValue());
				builder.append(PARAM_VALUE_END);
				builder.append(INIT_PARAM_END);
			}
		}
	}

	private void buildFilterXml(StringBuilder builder, String name, String clazz, String[] urlPatterns, Map initArgs,
			String[] dispatchers) {
		builder.append(FILTER);
		builder.append(FILTER_NAME);
		builder.append(name);
		builder.append(FILTER_NAME_END);
		builder.append(FILTER_CLASS);
		builder.append(clazz);
		builder.append(FILTER_CLASS_END);
		buildInitParamXml(builder, initArgs);
		builder.append(FILTER_END);
		builder.append(FILTER_MAPPING);
		builder.append(FILTER_NAME);
		builder.append(name);
		builder.append(FILTER_NAME_END);
		// urlPatterns and dispatchers must be non-null; registerFilter always passes
		// annotation-derived arrays, which are empty rather than null when nothing is declared.
		for (String urlpattern : urlPatterns) {
			builder.append(URL_PATTERN);
			builder.append(urlpattern);
			builder.append(URL_PATTERN_END);
		}
		for (String dispatcher : dispatchers) {
			builder.append(DISPATCHER);
			builder.append(dispatcher);
			builder.append(DISPATCHER_END);
		}
		builder.append(FILTER_MAPPING_END);

	}

	/**
	 * The value written here is the fully qualified class name passed by registerListener.
	 */
	private void buildListenerXml(StringBuilder builder, String name) {
		builder.append(LISTENER);
		builder.append(LISTENER_CLASS);
		builder.append(name);
		builder.append(LISTENER_CLASS_END);
		builder.append(LISTENER_END);
	}

	private void configureIncludeFilters(ClassPathScanningCandidateComponentProvider provider, ClassLoader cl) {
		for (String annotationType : SUPPORTED_WEB_ANNOTATION_TYPES) {
			try {
				// Each annotation type is resolved by name through the given loader; if one cannot
				// be loaded, its stack trace is printed and the other types are still added.
				AnnotationTypeFilter filter = new AnnotationTypeFilter((Class<? extends Annotation>) ClassUtils.forName(annotationType, cl));
				provider.addIncludeFilter(filter);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private final String basePackage = "com.syrotro";// 要扫描的包路径

	/**
	 * The provider is built with default filters off, so only the three web annotations match. Any
	 * failure is logged and null is returned, which makes register stop before creating its
	 * builders.
	 */
	public Set<BeanDefinition> getWebComponents() {
		Set<BeanDefinition> candiates = null;
		try {
			ClassPathScanningCandidateComponentProvider provider = new ClassPathScanningCandidateComponentProvider(false);
			// This is the same loader register uses to load the candidate classes, so scanning and
			// loading see the same class set.
			ClassLoader cl = ClassPathScanningCandidateComponentProvider.class.getClassLoader();
			configureIncludeFilters(provider, cl);
			candiates = provider.findCandidateComponents(basePackage);
		} catch (Throwable e) {
			if (logger.isErrorEnabled()) {
				logger.error("getWebComponents failed", e);
			}
		}
		return candiates;
	}

	/**
	 * A null input gives null. Two params with the same name keep the later value, because
	 * HashMap.put overwrites.
	 */
	private Map<String, String> convertToMap(WebInitParam[] initParams) {
		Map<String, String> paramMap = null;
		if (initParams != null) {
			paramMap = new HashMap<String, String>(initParams.length);
			for (WebInitParam webInitParam : initParams) {
				paramMap.put(webInitParam.name(), webInitParam.value());
			}
		}
		return paramMap;
	}

	/**
	 * Maps each enum constant to its name, e.g. {REQUEST, FORWARD} becomes {"REQUEST", "FORWARD"};
	 * a null array would throw.
	 */
	private String[] convertToArray(DispatcherType[] dispatcherTypes) {
		String[] dispatchers = new String[dispatcherTypes.length];
		for (int i = 0; i < dispatcherTypes.length; i++) {
			dispatchers[i] = dispatcherTypes[i].name();
		}
		return dispatchers;
	}

	/**
	 * Joins with commas and then appends '}', e.g. {"/a", "/b"} becomes "/a,/b}"; null gives null,
	 * and the capacity of 123 is only an initial size.
	 */
	private String getArrayString(String[] array) {
		if (array == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(123);
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append(array[i]);
		}
		builder.append('}');
		return builder.toString();
	}

	private void registerServlet(IWebComponentRegister registerSpi, WebServlet webServlet, Class<?> beanClass, Order orderAnno)
			throws Exception {
		int order;
		// loadOnStartup wins when it is 0 or more, otherwise @Order's value, otherwise -1.
		// Example: the annotation default of -1 together with @Order(5) gives 5, while
		// loadOnStartup 0 gives 0, which buildServletXml then leaves out.
		if (webServlet.loadOnStartup() >= 0) {
			order = webServlet.loadOnStartup();
		} else if (orderAnno != null) {
			order = orderAnno.value();
		} else {
			order = -1;
		}
		String info = "register @webServlet:name=" + webServlet.name() + ", class=" + beanClass.getName() + ", urlPatterns="
				+ getArrayString(webServlet.urlPatterns()) + ", order=" + order;
		// Duplicates are detected by servlet name alone; a skipped servlet also adds nothing to
		// the XML.
		if (registerSpi.isServletRegister(webServlet.name())) {
			if (logger.isWarnEnabled()) {
				logger.warn("fail " + info + ": already registered[" + webServlet.name() + "]");
			}
			return;
		}
		Map<String, String> paramMap = convertToMap(webServlet.initParams());
		// urlPatterns take precedence over value; if both are empty, the servlet-mapping is
		// written with no url-pattern lines.
		String[] urlPatterns = webServlet.urlPatterns().length > 0 ? webServlet.urlPatterns() : webServlet.value();
		registerSpi.registerServlet(webServlet.name(), beanClass.getName(), urlPatterns, paramMap, order);
		buildServletXml(servletBuilder, webServlet.name(), beanClass.getName(), urlPatterns, paramMap, order);
		if (logger.isInfoEnabled()) {
			logger.info("success " + info);
		}
	}

	private void registerFilter(IWebComponentRegister registerSpi, WebFilter webFilter, Class<?> beanClass, Order orderAnno)
			throws Exception {
		String[] dispatchers = convertToArray(webFilter.dispatcherTypes());
		String info = "register @webFilter:" + webFilter.filterName() + "->" + beanClass.getName()
				+ getArrayString(webFilter.urlPatterns()) + getArrayString(dispatchers);
		// decapitalize lowers only the first letter unless the first two are both upper case:
		// "AuthFilter" becomes "authFilter", but "URLFilter" stays "URLFilter".
		String beanName = Introspector.decapitalize(beanClass.getSimpleName());
		// Because && binds tighter than ||, this skips when the filter name is registered, or when
		// a differing decapitalized simple name is registered, or when a differing simple name is
		// registered; filterName "auth" on AuthFilter checks "auth", "authFilter" and
		// "AuthFilter".
		if (registerSpi.isFilterRegister(webFilter.filterName()) || !webFilter.filterName().equals(beanName)
				&& registerSpi.isFilterRegister(beanName) || !webFilter.filterName().equals(beanClass.getSimpleName())
				&& registerSpi.isFilterRegister(beanClass.getSimpleName())) {
			if (logger.isWarnEnabled()) {
				logger.warn("failed " + info + ": already registered");
			}
			return;
		}
		Map<String, String> paramMap = convertToMap(webFilter.initParams());
		String[] urlPatterns = webFilter.urlPatterns().length > 0 ? webFilter.urlPatterns() : webFilter.value();
		registerSpi.registerFilter(webFilter.filterName(), beanClass.getName(), urlPatterns, paramMap, dispatchers);
		buildFilterXml(filterBuilder, webFilter.filterName(), beanClass.getName(), urlPatterns, paramMap, dispatchers);
		if (logger.isInfoEnabled()) {
			logger.info("success " + info);
		}

	}

	private void registerListener(IWebComponentRegister registerSpi, WebListener webListener, Class<?> beanClass, Order orderAnno)
			throws Exception {

		String info = "register @webListener:" + beanClass.getName();
		// Listeners are matched by fully qualified class name, the same string passed to
		// registerListener and written to the XML.
		if (registerSpi.isListenerRegister(beanClass.getName())) {
			if (logger.isWarnEnabled()) {
				logger.info("failed " + info + ": already registered.");
			}
			return;
		}
		registerSpi.registerListener(beanClass.getName());
		buildListenerXml(listenerBuilder, beanClass.getName());
		if (logger.isInfoEnabled()) {
			logger.info("success " + info);
		}
	}

	public void register(ServletContext context) {
		// The flag is checked first, so when it is off, no provider lookup, init or scan takes
		// place.
		if (!register) {
			logger.info("necp.scanwebcomp.enabled=false ,so @servlet,@filer,@listener not scaned and registered");
			return;
		}
		IWebComponentRegister registerSpi = registers.get(context.getClass().getName());
		if (registerSpi == null) {
			logger.warn("can not find web component register provider:" + context.getClass().getName()
					+ "，so @servlet,@filer,@listener not scaned and registered");
			return;
		}
		// The provider's init decides whether registration can go ahead; false ends the call here
		// without logging.
		boolean isinited = registerSpi.init(context);
		if (!isinited) {
			return;
		}
		if (logger.isInfoEnabled()) {
			logger.info("start scan web @filter,@servlet,@listener");
		}
		Set<BeanDefinition> candiates = getWebComponents();
		if (logger.isInfoEnabled()) {
			logger.info("end scan web @filter,@servlet,@listener, begin register");
		}
		if (candiates == null) {
			return;
		}

		ClassLoader cl = ClassPathScanningCandidateComponentProvider.class.getClassLoader();
		// These per-candidate sizes only seed the builders' initial capacity, and the builders
		// grow as needed.
		final int servletStringSize = 30;
		final int filterStringSize = 20;
		final int listenerStringSize = 10;

		// New builders are created on every call, so a second register call replaces the XML
		// gathered by the first.
		servletBuilder = new StringBuilder(candiates.size() * servletStringSize);
		filterBuilder = new StringBuilder(candiates.size() * filterStringSize);
		listenerBuilder = new StringBuilder(candiates.size() * listenerStringSize);

		// Each candidate is handled on its own, and any Throwable is logged for that class alone,
		// so one class that fails to load or register does not stop the rest.
		for (BeanDefinition bd : candiates) {
			try {
				Class<?> beanClass = ClassUtils.forName(bd.getBeanClassName(), cl);
				WebServlet webServlet = beanClass.getAnnotation(WebServlet.class);
				WebFilter webFilter = beanClass.getAnnotation(WebFilter.class);
				WebListener webListener = beanClass.getAnnotation(WebListener.class);
				Order orderAnno = beanClass.getAnnotation(Order.class);
				// The checks run servlet, then filter, then listener, and each ends with continue,
				// so a class with several annotations is registered only under the first that
				// matches.
				if (webServlet != null) {
					registerServlet(registerSpi, webServlet, beanClass, orderAnno);
					continue;
				}
				if (webFilter != null) {
					registerFilter(registerSpi, webFilter, beanClass, orderAnno);
					continue;
				}
				if (webListener != null) {
					registerListener(registerSpi, webListener, beanClass, orderAnno);
					continue;
				}
			} catch (Throwable e) {
				if (logger.isErrorEnabled()) {
					logger.error("fail register webcomponent:" + bd.getBeanClassName(), e);
				}
			}

		}
		// The fragment is logged only at info level. Each builder's text already ends in CRLF, so
		// the extra CRLF between the servlet, filter and listener sections leaves a blank line
		// between them.
		if (logger.isInfoEnabled()) {
			logger.info("end register web @filter,@servlet,@listener. add below text into web.xml:\r\n"
					+ servletBuilder.toString() + "\r\n" + filterBuilder.toString() + "\r\n" + listenerBuilder.toString());
		}

	}

	@Override
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		ServletContext context = ServerProps.getServletContext();
		if (context != null) {
			register(context);
		} else {
			// The missing-context warning is logged only when scanning is enabled.
			if (logger.isWarnEnabled() && register) {
				logger.warn("当前ServletContext为空，无法扫描并注册@WebFilter @WebServlet @WebListener");
			}
		}
	}
}
