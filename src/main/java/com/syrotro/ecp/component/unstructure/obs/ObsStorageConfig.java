/*
 * Builds an ObsAttachmentContext around an ObsTemplate configured from the Spring environment.
 * Both overloads read the same four settings with the same fallbacks. They differ only in where
 * the keys come from: fixed ecp.unstructure.obs.* keys, or keys derived from a storage source
 * name, which is then also recorded on the returned context. No connection is opened here, since
 * ObsTemplate creates its client on first use.
 */
package com.syrotro.ecp.component.unstructure.obs;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.ObsAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public final class ObsStorageConfig {
    private ObsStorageConfig() {
    }

    /**
     * 对象存储OBS服务地址
     */
    public static final String END_POINT = "endPoint";
    /**
     * 对象存储OBS服务授权码
     */
    public static final String ACCESS_KEY = "accessKey";
    /**
     * 对象存储OBS访问密钥
     */
    public static final String SECRET_KEY = "secretKey";

    /**
     * 桶名称
     */
    public static final String BUCKET_NAME = "bucketName";

    /**
     * A missing key yields a literal fallback string rather than null. The endpoint becomes
     * "required", both credentials become empty strings, and the bucket becomes "default". These
     * values are passed to ObsTemplate as they are.
     */
    public static ObsAttachmentContext buildContext(Environment environment) {
        String endPoint = environment.getProperty("ecp.unstructure.obs.endPoint", "required");
        String accessKey = environment.getProperty("ecp.unstructure.obs.accessKey", "");
        String secretKey = environment.getProperty("ecp.unstructure.obs.secretKey", "");
        String bucketName = environment.getProperty("ecp.unstructure.obs.bucketName", "default");
        ObsTemplate obsTemplate = new ObsTemplate(endPoint, bucketName);
        obsTemplate.setAccessKey(accessKey);
        obsTemplate.setSecretKey(secretKey);
        return new ObsAttachmentContext(obsTemplate);
    }


    public static ObsAttachmentContext buildContext(
            String storageSource, Environment environment) {
        // A null or empty source name falls back to the fixed-key overload, so setStorageSource is
        // never called on that path.
        if (StringUtils.isEmpty(storageSource)) {
            return buildContext(environment);
        }
        String propertyKey = UnstructureConstant
                .getPropertyKey(storageSource, END_POINT);
        String endPoint = environment.getProperty(propertyKey,"required");
        propertyKey = UnstructureConstant
                .getPropertyKey(storageSource, ACCESS_KEY);
        String accessKey = environment.getProperty(propertyKey,"");
        propertyKey = UnstructureConstant
                .getPropertyKey(storageSource, SECRET_KEY);
        String secretKey = environment.getProperty(propertyKey,"");
        propertyKey = UnstructureConstant
                .getPropertyKey(storageSource, BUCKET_NAME);
        String bucketName = environment.getProperty(propertyKey,"default");
        ObsTemplate obsTemplate = new ObsTemplate(endPoint, bucketName);
        obsTemplate.setAccessKey(accessKey);
        obsTemplate.setSecretKey(secretKey);
        ObsAttachmentContext context = new ObsAttachmentContext(obsTemplate);
        context.setStorageSource(storageSource);
        return context;
    }


}
