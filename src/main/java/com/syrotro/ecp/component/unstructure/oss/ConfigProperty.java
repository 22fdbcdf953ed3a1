/*
 * Reads the OSS endpoint, access key id, access key secret and default bucket name from JVM system
 * properties and serves them through static getters. The endpoint and bucket getters throw a
 * RuntimeException naming the missing key when the value is null or empty. The key id and secret
 * are returned as read, so they may be null.
 */
package com.syrotro.ecp.component.unstructure.oss;

import com.aliyun.oss.common.utils.StringUtils;

/**
 * 配置信息获取工具
 */
public class ConfigProperty {
    
    private static final String ENDPOINT_KEY = "ecp.unstructure.oss.endpoint";
    private static final String ACCESSKEYID_KEY = "ecp.unstructure.oss.accessKeyId";
    private static final String ACCESSKEYSECRET_KEY = "ecp.unstructure.oss.accessKeySecret";
    private static final String BUCKETNAME_KEY = "ecp.unstructure.oss.bucketname";
        
    /**
     * Captured once, during class initialization, so a system property set after this class is
     * first used is never seen.
     */
    private static String endpoint = System.getProperty(ENDPOINT_KEY);
    private static String accessKeyId = System.getProperty(ACCESSKEYID_KEY);
    private static String accessKeySecret = System.getProperty(ACCESSKEYSECRET_KEY);
    private static String bucketName = System.getProperty(BUCKETNAME_KEY);
    
    public static String getEndpoint() {
        if(StringUtils.isNullOrEmpty(endpoint)) {
            throw new RuntimeException("未能获取到配置信息：" + ENDPOINT_KEY);
        }
        return endpoint;
    }
    
    public static String getAccessKeyId() {
        return accessKeyId;
    }
    
    public static String getAccessKeySecret() {
        return accessKeySecret;
    }
    
    public static String getBucketName() {
        if(StringUtils.isNullOrEmpty(bucketName)) {
            throw new RuntimeException("未能获取到配置信息：" + BUCKETNAME_KEY);
        }
        return bucketName;
    }
}
