package com.syrotro.ecp.framework.mvc;

import javax.servlet.ServletException;

import org.springframework.web.servlet.DispatcherServlet;

/**
 * Keeps the DispatcherServlet that CommonWebConfiguration registers, so that the start can make
 * sure its MVC context is up before the server is announced.
 */
public enum DispatcherServletHolder {
	INSTANCE;

	private volatile DispatcherServlet dispatcherServlet;

	public DispatcherServlet getDispatcherServlet() {
		return dispatcherServlet;
	}

	public void setDispatcherServlet(DispatcherServlet servlet) {
		this.dispatcherServlet = servlet;
	}

	/**
	 * Initialises the servlet (and so its MVC context) if the container has not yet done so.
	 */
	public void postConstruct() {
		DispatcherServlet servlet = dispatcherServlet;
		if (servlet != null && servlet.getWebApplicationContext() == null && servlet.getServletConfig() != null) {
			try {
				servlet.init(servlet.getServletConfig());
			}
			catch (ServletException e) {
				throw new IllegalStateException("DispatcherServlet init failed", e);
			}
		}
	}
}
