/*
 * init stores the servlet context and reports whether it is a WebLogic one. The register methods
 * look up WebLogic's own method of the same name on that context and call it by reflection. Each
 * name is recorded only after its call returns, and the isXRegister queries answer from these
 * records.
 */
package com.syrotro.ecp.framework.listener.wegresiter;

import com.syrotro.ecp.framework.listener.IWebComponentRegister;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

/**
 * Registers servlets, filters and listeners with WebLogic 10.3, whose servlet context (Servlet
 * 2.5, weblogic.servlet.internal.WebAppServletContext) has no standard dynamic registration but
 * its own registerServlet/registerFilter/registerListener methods, called here by reflection.
 */
public class Weblogic103Register implements IWebComponentRegister {

	/**
	 * Set by init, which must run before any register call, or invoke dereferences null.
	 */
	private ServletContext servletContext;

	/**
	 * These sets hold only what this instance registered; components known to the container by
	 * other means are not in them.
	 */
	private final Set<String> servlets = new HashSet<String>();
	private final Set<String> filters = new HashSet<String>();
	private final Set<String> listeners = new HashSet<String>();

	@Override
	public boolean init(ServletContext context) {
		// The context is kept even when init returns false.
		this.servletContext = context;
		return context != null && context.getClass().getName().startsWith("weblogic.");
	}

	@Override
	public void registerServlet(String servletName, String servletClass, String[] mappings, Map initParameter, int loadOnStartup)
			throws Exception {
		// getMethod matches parameter types exactly, so the array must repeat WebLogic's
		// signature, including int.class; reflection unboxes the Integer argument.
		invoke("registerServlet", new Class<?>[] { String.class, String.class, String[].class, Map.class, int.class },
				servletName, servletClass, mappings, initParameter, loadOnStartup);
		servlets.add(servletName);
	}

	@Override
	public void registerFilter(String filterName, String filterClass, String[] mappings, Map initParameter, String[] servletNames)
			throws Exception {
		// WebLogic's order puts servletNames before initParameter, unlike this method's own
		// parameters, so the argument order is swapped to match.
		invoke("registerFilter", new Class<?>[] { String.class, String.class, String[].class, String[].class, Map.class },
				filterName, filterClass, mappings, servletNames, initParameter);
		filters.add(filterName);
	}

	@Override
	public void registerListener(String listenerClass) throws Exception {
		invoke("registerListener", new Class<?>[] { String.class }, listenerClass);
		listeners.add(listenerClass);
	}

	@Override
	public boolean isServletRegister(String servletName) {
		return servlets.contains(servletName);
	}

	@Override
	public boolean isFilterRegister(String filterName) {
		return filters.contains(filterName);
	}

	@Override
	public boolean isListenerRegister(String listenerClass) {
		return listeners.contains(listenerClass);
	}

	private void invoke(String name, Class<?>[] types, Object... args) throws Exception {
		// Only public methods are found; a missing one throws NoSuchMethodException, and an
		// exception thrown by WebLogic arrives wrapped in InvocationTargetException.
		Method method = servletContext.getClass().getMethod(name, types);
		method.invoke(servletContext, args);
	}
}
