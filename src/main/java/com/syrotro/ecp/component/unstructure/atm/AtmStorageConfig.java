/*
 * Builds an ATMAttachmentContext from Spring Environment properties scoped to a named storage
 * source. Each of the three settings is read under a key that UnstructureConstant.getPropertyKey
 * derives from the source name and one suffix constant. A property that is not defined is stored
 * as null without any check.
 */
package com.syrotro.ecp.component.unstructure.atm;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.ATMAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 基于atm的存储配置
 *
 */
public final class AtmStorageConfig {

    /**
     * These suffixes are combined with the storage source name, not looked up on their own.
     */
    public static final String JOB_TYPE_CODE = "jobTypeCode";

    public static final String DEFAULT_CREATOR_ID = "defaultCreatorId";

    public static final String DEFAULT_CREATOR_NAME = "defaultCreatorName";

    private AtmStorageConfig() {
    }

    public static ATMAttachmentContext buildContext() {
        return new ATMAttachmentContext();
    }

    public static ATMAttachmentContext buildContext(String storageSource, Environment environment) {
        // A null or empty source gives a bare context with no source and no properties set.
        if (StringUtils.isEmpty(storageSource)) {
            return buildContext();
        }
        ATMAttachmentContext context = new ATMAttachmentContext();
        context.setStorageSource(storageSource);
        String propertyKey = UnstructureConstant.getPropertyKey(storageSource, JOB_TYPE_CODE);
        // Environment.getProperty returns null for an undefined key, and that null is stored as
        // is.
        String jobTypeCode = environment.getProperty(propertyKey);
        context.setJobTypeCode(jobTypeCode);

        propertyKey = UnstructureConstant.getPropertyKey(storageSource, DEFAULT_CREATOR_ID);
        String defaultCreatorId = environment.getProperty(propertyKey);
        context.setDefaultCreatorId(defaultCreatorId);

        propertyKey = UnstructureConstant.getPropertyKey(storageSource, DEFAULT_CREATOR_NAME);
        String defaultCreatorName = environment.getProperty(propertyKey);
        context.setDefaultCreatorName(defaultCreatorName);
        return context;
    }
}
