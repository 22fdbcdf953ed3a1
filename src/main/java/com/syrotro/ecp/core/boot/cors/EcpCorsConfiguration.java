/*
 * Registers one servlet filter. When a class imports this configuration through EnableEcpCors, it
 * registers a CORS filter; otherwise it registers a plain CharacterEncodingFilter.
 * setImportMetadata copies the annotation attributes into static fields, and a cors.* system
 * property overrides each attribute. corsFilter then builds the filter from those statics, so it
 * depends on the import callback having run first.
 */
package com.syrotro.ecp.core.boot.cors;

import java.util.Arrays;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.web.cors.CorsConfiguration;
import org.springframework.web.cors.UrlBasedCorsConfigurationSource;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.CorsFilter;

@Configuration
public class EcpCorsConfiguration implements ImportAware {
    /**
     * Stays false until setImportMetadata finds EnableEcpCors; while false, corsFilter never reads
     * the other fields.
     */
    private static boolean isCors = false;
    /**
     * Comma-separated values such as "GET,POST" become lists. Parts are not trimmed, so "GET,
     * POST" yields " POST".
     */
    private static final String SPLITOR = ",";
    private static String corsPath;
    private static String allowedOrigin;
    private static String allowedHeader;
    private static String allowedMethod;
    private static Boolean allowCredentials;
    @Bean
    public FilterRegistrationBean corsFilter() {
        if(isCors){
            CorsConfiguration corsConfiguration = new CorsConfiguration();
            // A value with no comma, such as the default "*", is added on its own; a comma list
            // replaces the whole list.
            if (allowedOrigin.indexOf(SPLITOR) == -1) {
                corsConfiguration.addAllowedOrigin(allowedOrigin);
            } else {
                corsConfiguration.setAllowedOrigins(Arrays.asList(allowedOrigin.split(SPLITOR)));
            }
            if (allowedHeader.indexOf(SPLITOR) == -1) {
                corsConfiguration.addAllowedHeader(allowedHeader);
            } else {
                corsConfiguration.setAllowedHeaders(Arrays.asList(allowedHeader.split(SPLITOR)));
            }
            if (allowedMethod.indexOf(SPLITOR) == -1) {
                corsConfiguration.addAllowedMethod(allowedMethod);
            } else {
                corsConfiguration.setAllowedMethods(Arrays.asList(allowedMethod.split(SPLITOR)));
            }
            corsConfiguration.setAllowCredentials(allowCredentials);

            UrlBasedCorsConfigurationSource source = new UrlBasedCorsConfigurationSource();
            source.registerCorsConfiguration(corsPath, corsConfiguration);

            FilterRegistrationBean registrationBean = new FilterRegistrationBean();
            CorsFilter corsFilter = new CorsFilter(source);
            registrationBean.setFilter(corsFilter);
            // The lowest possible order places this filter ahead of other ordered filters, so CORS
            // headers and preflight replies are handled first.
            registrationBean.setOrder(Integer.MIN_VALUE);
            return registrationBean;
        }
        CharacterEncodingFilter characterEncodingFilter = new CharacterEncodingFilter();
        // The empty servlet array ties the fallback filter to no particular servlet.
        return new FilterRegistrationBean(characterEncodingFilter,new ServletRegistrationBean[0]);
    }


    @Override
    public void setImportMetadata(AnnotationMetadata importMetadata) {
        // The attributes are null when the importing class lacks EnableEcpCors, and the fields are
        // then left untouched.
        AnnotationAttributes attributes = AnnotationAttributes.fromMap(importMetadata.getAnnotationAttributes(
                EnableEcpCors.class.getName()));
        if (attributes == null) {
            return;
        }
        isCors = true;
        corsPath = System.getProperty("cors.path") == null ? attributes.getString("corsPath")
                : System.getProperty("cors.path");
        allowedOrigin = System.getProperty("cors.allowedOrigin") == null ? attributes.getString("allowedOrigin")
                : System.getProperty("cors.allowedOrigin");
        allowedHeader =  System.getProperty("cors.allowedHeader") == null ? attributes.getString("allowedHeader")
                : System.getProperty("cors.allowedHeader");
        allowedMethod = System.getProperty("cors.allowedMethod") == null ? attributes.getString("allowedMethod")
                : System.getProperty("cors.allowedMethod");
        // Only the exact string "true" enables credentials; "TRUE" or "yes" gives false.
        allowCredentials = System.getProperty("cors.allowCredentials") == null ? attributes.getBoolean("allowCredentials")
                : "true".equals(System.getProperty("cors.allowCredentials"));
    }
}
