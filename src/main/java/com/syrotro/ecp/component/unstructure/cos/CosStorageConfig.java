/*
 * Assembles a CosAttachmentContext from four settings (endpoint, access key, secret key, bucket
 * prefix) and initializes it before returning it. The environment-only overload reads fixed key
 * names, checking JVM system properties first and then the Spring Environment. The overload that
 * also takes a storage source builds per-source keys through UnstructureConstant.getPropertyKey.
 * Both paths call every setter before initCos, so callers get a context that is already
 * initialized.
 */
package com.syrotro.ecp.component.unstructure.cos;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.CosAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public final class CosStorageConfig {

    /**
     * Key suffixes joined with a storage source name by getPropertyKey; the value found under the
     * BUCKET_NAME key is stored as the bucket prefix.
     */
    public static final String ENDPOINT = "endpoint";
    public static final String ACCESS_KEY = "accessKey";
    public static final String SECRET_KEY = "secretKey";
    public static final String BUCKET_NAME = "bucketName";

    /**
     * Not instantiable: all use goes through the static buildContext methods.
     */
    private CosStorageConfig() {}

    public static CosAttachmentContext buildContext(Environment environment) {
        CosAttachmentContext cosAttachmentContext = new CosAttachmentContext();

        // A system property that is missing or empty falls through to the Environment, whose
        // default of "" means no setting is ever null. For example, an unset endpoint becomes "".
        String endpoint = System.getProperty("UNSTRUCTURE_COS_ENDPOINT");
        if(StringUtils.isEmpty(endpoint)) {
        	endpoint = environment.getProperty("UNSTRUCTURE_COS_ENDPOINT", "");
        }
        
        String accessKey = System.getProperty("UNSTRUCTURE_COS_ACCESS_KEY");
        if(StringUtils.isEmpty(accessKey)) {
        	accessKey = environment.getProperty("UNSTRUCTURE_COS_ACCESS_KEY", "");
        }
        
        String secretKey = System.getProperty("UNSTRUCTURE_COS_SECRET_KEY");
        if(StringUtils.isEmpty(secretKey)) {
        	secretKey = environment.getProperty("UNSTRUCTURE_COS_SECRET_KEY", "");
        }
        
        String cosBucketPrefix = System.getProperty("UNSTRUCTURE_COS_BUCKET_PREFIX");
        if(StringUtils.isEmpty(cosBucketPrefix)) {
        	cosBucketPrefix = environment.getProperty("UNSTRUCTURE_COS_BUCKET_PREFIX", "");
        }
        
        cosAttachmentContext.setcosEndpoint(endpoint);
        cosAttachmentContext.setcosAccessKey(accessKey);
        cosAttachmentContext.setcosSecretKey(secretKey);
        cosAttachmentContext.setcosBucketPrefix(cosBucketPrefix);

        // Runs after all four setters so that initialization sees the final values.
        cosAttachmentContext.initCos();
        return cosAttachmentContext;
    }
    
    /**
     * A null or empty source delegates to the default overload. Otherwise only the Environment is
     * read, with no system-property lookup, and missing keys become "".
     */
    public static CosAttachmentContext buildContext(String storageSource, Environment environment) {
		if(StringUtils.isEmpty(storageSource)) {
			return buildContext(environment);
		}
        
        String key = UnstructureConstant.getPropertyKey(storageSource ,ENDPOINT);
        String endpoint = environment.getProperty(key, "") ;
        
        key = UnstructureConstant.getPropertyKey(storageSource ,ACCESS_KEY);
        String accessKey = environment.getProperty(key, "");
        
        key = UnstructureConstant.getPropertyKey(storageSource ,SECRET_KEY);
        String secretKey = environment.getProperty(key, "");
        
        key = UnstructureConstant.getPropertyKey(storageSource ,BUCKET_NAME);
        String cosBucketPrefix = environment.getProperty(key, "");

		CosAttachmentContext cosAttachmentContext = new CosAttachmentContext();
		// Only this path records the storage source on the context.
		cosAttachmentContext.setStorageSource(storageSource);
        cosAttachmentContext.setcosEndpoint(endpoint);
        cosAttachmentContext.setcosAccessKey(accessKey);
        cosAttachmentContext.setcosSecretKey(secretKey);
        cosAttachmentContext.setcosBucketPrefix(cosBucketPrefix);

        cosAttachmentContext.initCos();
        return cosAttachmentContext;
        
    }
}
