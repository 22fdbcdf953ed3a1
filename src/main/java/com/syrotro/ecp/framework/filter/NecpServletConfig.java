/*
 * Minimal ServletConfig that only carries a given ServletContext; the servlet name, single init
 * parameter lookups and the parameter-name enumeration all return null, so callers get null rather
 * than empty values.
 */
package com.syrotro.ecp.framework.filter;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

class NecpServletConfig implements ServletConfig {

    /**
     * Set once by the constructor and returned unchanged by getServletContext.
     */
    ServletContext sc;

    NecpServletConfig(ServletContext sc) {
        this.sc = sc;
    }

    @Override
    public String getServletName() {
        return null;
    }

    @Override
    public ServletContext getServletContext() {
        return sc;
    }

    @Override
    public String getInitParameter(String name) {
        return null;
    }

    @Override
    public Enumeration<String> getInitParameterNames() {
        return null;
    }

}
