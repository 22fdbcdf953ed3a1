/*
 * Extends Spring's root-context loader so that discovered initializers and servlet listeners run
 * around context creation. At startup it merges ContextInitializer with the
 * ApplicationContextInitializer implementations found by ClassUtil and sorts them by order
 * annotation. It then prepares the app server and runs the discovered ServletContextListeners in
 * order, timing each one. Only then does it let Spring create the root context. At shutdown it
 * calls the discovered listeners before Spring closes the context.
 */
package com.syrotro.ecp.framework.listener;

import com.syrotro.ecp.framework.util.AppServerUtil;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.framework.util.UpTimeTracer;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.web.context.ContextLoaderListener;

public class CommonContextLoaderListener extends ContextLoaderListener {
    @Override
    public void contextInitialized(ServletContextEvent event) {
        UpTimeTracer upTimeTracer = new UpTimeTracer("CommonContextLoaderListener","contextInitialized");
        upTimeTracer.begintTotalEvent();
        List<ApplicationContextInitializer> initializerList = ClassUtil.findObjectByInterface(ApplicationContextInitializer.class);
        // ContextInitializer is put at the head of the list before sorting, so it is always part
        // of the set no matter what discovery returns.
        initializerList.add(0,new ContextInitializer());
        ApplicationContextInitializer[] sortedInitializer = ResourceUtil.sortByOrderAnnotation(initializerList, new ApplicationContextInitializer[initializerList.size()]);
        // This must happen before super.contextInitialized, which builds the context and applies
        // these initializers.
        setContextInitializers(sortedInitializer);
        ServletContext servletContext = event.getServletContext();
        servletContext.log("CommonContextLoaderListener Initialized");
        AppServerUtil.initAppServer(servletContext);
        List<ServletContextListener> list = ClassUtil.findObjectByInterface(ServletContextListener.class);
        ServletContextListener[] sorted = ResourceUtil.sortByOrderAnnotation(list, new ServletContextListener[list.size()]);
        // Each discovered listener runs before the Spring context exists, so a listener cannot
        // rely on Spring beans.
        for(ServletContextListener listener : sorted){
            upTimeTracer.beginSubEvent();
            listener.contextInitialized(event);
            upTimeTracer.endSubEvent(listener.getClass().getName());
        }
        upTimeTracer.beginSubEvent();
        super.contextInitialized(event);
        upTimeTracer.endSubEvent("super.contextInitialized");
        upTimeTracer.endTotalEvent();
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        ServletContext servletContext = event.getServletContext();
        servletContext.log("CommonContextLoaderListener Destroyed");
        // This list is not sorted, unlike the one used at startup, so listeners are torn down in
        // discovery order.
        List<ServletContextListener> list = ClassUtil.findObjectByInterface(ServletContextListener.class);
        for(ServletContextListener listener : list){
            listener.contextDestroyed(event);
        }
        super.contextDestroyed(event);
    }
}
