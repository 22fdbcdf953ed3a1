/*
 * Filter delegate: false from doFilter stops the chain, and a null mapping matches every path.
 */
package com.syrotro.ecp.core.framework.web;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface IFilter {
	public boolean doFilter(ServletRequest req, ServletResponse res);
	public String getName();
	public String getMapping();
}
