/*
 * Spring configuration that component-scans the memorychainlog package and its subpackages,
 * registering the annotated beans found there.
 */
package com.syrotro.ecp.framework.log.memorychainlog.config;

import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = "com.syrotro.ecp.framework.log.memorychainlog")
public class MCLAutoConfig {

}
