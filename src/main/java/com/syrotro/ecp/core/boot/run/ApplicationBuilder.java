/*
 * Wraps Spring Boot's builder so system properties get defaults before the application starts, and
 * finishes web startup once the context is running. createSpringApplication points
 * java.util.logging at logging.properties and allows bean definition overriding unless that is
 * already configured. run sets default config names, starts the application, triggers
 * DispatcherServletHolder and logs the server port.
 */
package com.syrotro.ecp.core.boot.run;

import com.syrotro.ecp.framework.cons.MappConst;
import com.syrotro.ecp.framework.mvc.DispatcherServletHolder;
import com.syrotro.ecp.framework.spring.SpringContextHolder;
import com.syrotro.ecp.service.tool.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public final class ApplicationBuilder extends SpringApplicationBuilder {
	public ApplicationBuilder(Class<?>... sources) {
		super((Object[]) sources);
	}
	
	protected SpringApplication createSpringApplication(Object... sources) {
		java.lang.System.setProperty("java.util.logging.config.file", "logging.properties");
		
		Object value = System.getProperty("spring.main.allow-bean-definition-overriding");
		if (value == null){
			java.lang.System.setProperty("spring.main.allow-bean-definition-overriding", "true");
		}
		java.lang.System.setProperty("java.util.logging.config.file", "logging.properties");
		
	    return new SpringApplication(sources);
	}

	@Override
	public ConfigurableApplicationContext run(String... args) {
		// Unless spring.config.name is already given, both the application and the bootstrap
		// property files are loaded.
		String systemConfigName = System.getProperty("spring.config.name");
		if (StringUtil.isEmpty(systemConfigName)) {
			System.setProperty("spring.config.name", "application,bootstrap");
		}
		super.run(args);

	    // The returned context is the one SpringContextHolder holds, not the value super.run
	    // returned, which is discarded.
	    ConfigurableApplicationContext ac = (ConfigurableApplicationContext) SpringContextHolder.INSTANCE.getApplicationContext();
	    
	    // This runs only after super.run has finished, so CommonWebConfiguration has already
	    // handed its DispatcherServlet to the holder.
	    DispatcherServletHolder.INSTANCE.postConstruct();
	    
		Logger logger = LoggerFactory.getLogger(ApplicationBuilder.class);
		if (logger.isInfoEnabled()) {
			logger.info("The Boot Server on Port " + MappConst.getServerPort() + " Started .");
		}
		else {
			System.out.println("The Boot Server on Port " + MappConst.getServerPort() + " Started .");
		}
	    return ac;	
	}
	
	
}
