/*
 * Contract for adding servlets, filters and listeners to a ServletContext at run time by class
 * name, and for checking whether a given name is already registered.
 */
package com.syrotro.ecp.framework.listener;

import java.util.Map;

import javax.servlet.ServletContext;

/**
 * 功能描述：动态注册servlet,filter,Listener
 */
public interface IWebComponentRegister {
    /**
     * Prepares the implementation for a servlet context; the boolean result reports whether that
     * worked.
     */
    boolean init(ServletContext servletContext);
    void registerServlet(String servletName,String servletClass,String[] mappings,Map initParameter,int loadOnStartup)throws Exception;
    void registerFilter(String filterName, String filterClass,String[] mappings,Map initParameter,String[] servletNames)throws Exception;
    void registerListener(String listenerClass)throws Exception;
    boolean isServletRegister(String servletName);
    boolean isFilterRegister(String filterName);
    boolean isListenerRegister(String listenerClass);
}
