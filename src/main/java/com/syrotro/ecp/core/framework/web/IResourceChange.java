/*
 * Callback giving a last-modified time for a view, context path and model.
 */
package com.syrotro.ecp.core.framework.web;

import java.util.Map;

public interface IResourceChange {
	 public long getLastModified(String viewName, String contextPath ,Map<String, Object> modelMap);
}
