/*
 * Supplies the javax.validation bootstrap with a provider list that holds one new Hibernate
 * Validator instance, so a factory built through this resolver uses that provider.
 */
package com.syrotro.ecp.framework.Validation;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ValidationProviderResolver;
import javax.validation.spi.ValidationProvider;

import org.hibernate.validator.HibernateValidator;

/**
 * ECP 验证提供者解析器(用以自定义验证提供者)
 * 
 *
 */
public class EcpValidationProviderResolver implements ValidationProviderResolver {
    
    /**
     * 向ecp框架提供Hibernate Validation验证提供者
     */
    @Override
    public List<ValidationProvider<?>> getValidationProviders() {
        HibernateValidator hibernateValidator=new HibernateValidator();
        // A fresh list and a fresh provider are built on every call, and the caller always
        // receives exactly one entry.
        List<ValidationProvider<?>> result=new ArrayList<ValidationProvider<?>>();
        result.add(hibernateValidator);
        return result;
    }

}
