/*
 * Hands the CXF servlet the Bus bean named "cxf" from the Spring context held by
 * SpringContextHolder.
 */
package com.syrotro.ecp.framework.servlet;

import com.syrotro.ecp.framework.spring.SpringContextHolder;

import javax.servlet.ServletConfig;

import org.apache.cxf.Bus;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;

/**
 * WebService servlet
 * 从Spring容器中获取名为 "cxf" 的 Bus
 */
public class WebServiceServlet extends CXFServlet {

    protected void loadBus(ServletConfig sc) {
        ApplicationContext wac = SpringContextHolder.INSTANCE.getApplicationContext();
        if(wac != null && wac.containsBean("cxf")) {
            //add spring AbstractApplicationContext to cxf extension event listener.
            if (wac instanceof AbstractApplicationContext){
                // Only AbstractApplicationContext instances go to addListener; other context types
                // skip this step but still get the bus.
                addListener((AbstractApplicationContext)wac);
            }
            setBus(wac.getBean("cxf", Bus.class));
        } else {
            // A missing context or missing "cxf" bean aborts servlet loading here, rather than
            // leaving it without a bus.
            throw new RuntimeException("ApplictonContext is empty or wac not contain cxf bean");
        }
    }
}
