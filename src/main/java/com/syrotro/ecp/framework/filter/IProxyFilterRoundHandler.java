/*
 * Declares a hook around a servlet filter pass: an enabled check plus before and after callbacks
 * that receive the request, response and chain.
 */
package com.syrotro.ecp.framework.filter;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface IProxyFilterRoundHandler {
    
    boolean enabled();
    
    void before(ServletRequest request, ServletResponse response, FilterChain chain);
    
    void after(ServletRequest request, ServletResponse response, FilterChain chain);
}
