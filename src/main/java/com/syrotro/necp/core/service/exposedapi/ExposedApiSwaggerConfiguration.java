/*
 * Adds a Swagger 2 documentation group for endpoints marked @ExposedApi when the JVM is started
 * with swagger.enabled=true. The work happens while Spring injects the bean factory: if no Docket
 * is already named or grouped "ecp-exposed-api", a new Docket is built and registered as a ready
 * singleton under that name. That Docket selects request handlers in the configured base package
 * whose class or method carries @ExposedApi.
 */
package com.syrotro.necp.core.service.exposedapi;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.ResponseEntity;

import springfox.documentation.RequestHandler;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
public class ExposedApiSwaggerConfiguration implements BeanFactoryAware {

    /**
     * Set only when the injected factory is configurable; every later step relies on it.
     */
    private ConfigurableListableBeanFactory configurable;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        // Other factory types cannot register singletons, so nothing is added for them.
        if (beanFactory instanceof ConfigurableListableBeanFactory) {
            this.configurable = (ConfigurableListableBeanFactory) beanFactory;
            if (isSwaggerEnabled()) {
                checkAndRegisterDocket();
            }
        }
    }

    /*
     通过系统属性 swagger.enabled=true 开启Swagger文档*/
    private boolean isSwaggerEnabled() {
        // Only the exact lowercase string counts; "TRUE", any other value or an unset property
        // leaves Swagger off. Property files and environment variables are not consulted.
        return "true".equals(System.getProperty("swagger.enabled"));
    }

    @VisibleForTesting
    private void checkAndRegisterDocket() {
        if (!existsSameNameDocket()) {
            // Registers the finished Docket as is, under the same name that the check looks for.
            this.configurable.registerSingleton("ecp-exposed-api", exposedDocket());
        }
    }

    /**
     * 判断是否已存在swagger配置
     * 1. id是 ecp-exposed-api
     * 2. groupName是 ecp-exposed-api
     */
    @VisibleForTesting
    private boolean existsSameNameDocket() {
        // Searches this factory and its ancestors for every Docket bean name.
        String[] names = BeanFactoryUtils.beanNamesForTypeIncludingAncestors(this.configurable, Docket.class);
        for (String name : names) {
            // A bean named ecp-exposed-api, or a Docket in that group, counts as existing,
            // compared ignoring case. Fetching a Docket here can create it early.
            if ("ecp-exposed-api".equalsIgnoreCase(name) ||
                    "ecp-exposed-api".equalsIgnoreCase(getDocket(name).transform(getGroupName()).or(""))) {
                return true;
            }
        }
        return false;
    }

    private Optional<Docket> getDocket(String name) {
        try {
            return Optional.fromNullable(this.configurable.getBean(name, Docket.class));
        } catch (Exception e) {
            return Optional.absent();
        }
    }

    private Function<Docket, String> getGroupName() {
        return new Function<Docket, String>() {
            public String apply(Docket input) {
                return input.getGroupName();
            }
        };
    }

    private Docket exposedDocket() {
        // Return types of ResponseEntity<T> are documented as T.
        return new Docket(DocumentationType.SWAGGER_2)
                .groupName("ecp-exposed-api")
                .apiInfo(apiInfo())
                .select()
                .apis(predicate())
                .build()
                .genericModelSubstitutes(ResponseEntity.class)
                .forCodeGeneration(true);
    }

    private ApiInfo apiInfo() {
        return new ApiInfoBuilder()
                .title("ecp exposed API")
                .description("exposed restful API for other ecp software to use")
                .version("1.0")
                .license("Apache License, Version 2.0")
                .licenseUrl("https://www.apache.org/licenses/LICENSE-2.0.html")
                .contact(new Contact("ecp", "ecp.example", "ecp-support@ecp.example"))
                .termsOfServiceUrl("http://git.example")
                .build();
    }

    @VisibleForTesting
    private Predicate<RequestHandler> predicate() {
        String property = "basePackage";
        String defaultBasePackage = "com.syrotro";
        // The package comes from the basePackage system property, and defaults to com.syrotro.
        Predicate<RequestHandler> packages = RequestHandlerSelectors.basePackage(System.getProperty(property, defaultBasePackage));
        // A handler must be in the package and carry @ExposedApi on its class or its method. For
        // example, an annotated class in com.syrotro.a exposes all its handlers, while a single
        // annotated method exposes only that method.
        Predicate<RequestHandler> annotations = Predicates.or(RequestHandlerSelectors.withClassAnnotation(ExposedApi.class),
                RequestHandlerSelectors.withMethodAnnotation(ExposedApi.class));
        return Predicates.and(packages, annotations);
    }
}
