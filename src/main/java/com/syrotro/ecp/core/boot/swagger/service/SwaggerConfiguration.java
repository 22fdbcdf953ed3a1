/*
 * Publishes the Swagger 2 documentation Docket for the REST API, driven by system properties that
 * setImportMetadata writes when this class is imported through EnableEcpSwagger. The container
 * calls setImportMetadata on this configuration before its bean methods are used, so
 * swagger.enabled and basePackage are already set when createRestApi reads them.
 */
package com.syrotro.ecp.core.boot.swagger.service;

import com.syrotro.ecp.core.boot.swagger.EnableEcpSwagger;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;

import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@EnableSwagger2
public class SwaggerConfiguration  implements ImportAware{
	@Bean
    public Docket createRestApi() {
		// Any value other than exactly "true" yields a disabled Docket, so no API documentation is
		// produced.
		if ("true".equals(System.getProperty("swagger.enabled"))) {
			// Falls back to "com.syrotro" when the annotation gave a blank base package; only
			// handlers under this package are documented.
			String basePackage = System.getProperty("basePackage", "com.syrotro");
	        ApiInfo apiInfo = new ApiInfoBuilder()
	                .title("ecp rest service")
	                .description("rest service for ecp software")
	                .version("1.0")
	                .license("Apache License, Version 2.0")
	                .licenseUrl("https://www.apache.org/licenses/LICENSE-2.0.html")
	                .contact(new Contact("ecp", "ecp.example", "ecp-support@ecp.example"))
	                .termsOfServiceUrl("http://git.ecp.example")
	                .build();
	        return new Docket(DocumentationType.SWAGGER_2)
	                .apiInfo(apiInfo)
	                .select()
	                .apis(RequestHandlerSelectors.basePackage(basePackage))
	                .build();
			
		}
		else {
			return new Docket(DocumentationType.SWAGGER_2).enable(false);
		}
    }


	@Override
	public void setImportMetadata(AnnotationMetadata importMetadata) {
		AnnotationAttributes attrs = AnnotationAttributes
				.fromMap(importMetadata.getAnnotationAttributes(EnableEcpSwagger.class.getName()));
		String basePackage = attrs.getString("basePackage");
		// Importing through the annotation is what turns documentation on; a blank basePackage
		// keeps whatever value the property already has.
		System.setProperty("swagger.enabled", "true");
		if (basePackage != null && basePackage.trim().length() > 0) {
			System.setProperty("basePackage", basePackage);
		}
	}
}
