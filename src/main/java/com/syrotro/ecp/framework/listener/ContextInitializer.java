/*
 * Prepares the root Spring context before it is refreshed. It registers property sources, adds
 * WebComponentRegister as a bean-factory post-processor, and attaches every ApplicationListener
 * found by ClassUtil, sorted by order annotation.
 */
package com.syrotro.ecp.framework.listener;

import com.syrotro.ecp.framework.config.PropSourceRegister;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.ResourceUtil;

import java.util.List;

import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

public class ContextInitializer implements ApplicationContextInitializer<ConfigurableApplicationContext> {
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // Property sources are registered first, so that they are in place when the post-processor
        // and listeners run during refresh.
        PropSourceRegister.registerPropSource(applicationContext);
        applicationContext.addBeanFactoryPostProcessor(new WebComponentRegister());
        bindApplicationListeners(applicationContext);

    }

    private void bindApplicationListeners(ConfigurableApplicationContext applicationContext) {
        List<ApplicationListener> list = ClassUtil.findObjectByInterface(ApplicationListener.class);
        ApplicationListener[] sorted = ResourceUtil.sortByOrderAnnotation(list, new ApplicationListener[list.size()]);
        for(ApplicationListener listener : sorted){
            applicationContext.addApplicationListener(listener);
        }
    }
}
