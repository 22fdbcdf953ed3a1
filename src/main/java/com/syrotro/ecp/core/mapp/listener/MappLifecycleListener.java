/*
 * Ties the Mapp singleton to the servlet context, starting it on initialization and stopping it on
 * destruction. As a Spring listener it also calls MappConfigUtil.init for an event whose class
 * name ends with ApplicationPreparedEvent when the event source reports a web environment.
 */
package com.syrotro.ecp.core.mapp.listener;

import com.syrotro.ecp.core.mapp.service.Mapp;
import com.syrotro.ecp.core.mapp.util.MappConfigUtil;

import java.lang.reflect.Method;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class MappLifecycleListener implements ServletContextListener, ApplicationListener<ApplicationEvent>{
    private static final Logger LOG = LoggerFactory.getLogger(MappLifecycleListener.class);

    public MappLifecycleListener(){

    }

    @Override
    public void contextInitialized(ServletContextEvent sce){
        Mapp.INSTANCE.start();
    }

    @Override
    public void contextDestroyed(ServletContextEvent sce){
        Mapp.INSTANCE.stop();
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event){
        if (event.getClass().getName().endsWith("ApplicationPreparedEvent") && isWebEnvironment(event)){
            MappConfigUtil.init();
        }
    }

    private boolean isWebEnvironment(ApplicationEvent event){
        Object source = event.getSource();
        boolean flag = false;
        try{
            // getDeclaredMethod sees only methods declared by the source's own class; a missing
            // method, a null result or any other failure leaves the flag false.
            Method m = source.getClass().getDeclaredMethod("isWebEnvironment");
            Object value = m.invoke(source);
            flag = Boolean.parseBoolean(value.toString());
        }catch (Exception e){
        }
        return flag;
    }
}
