/*
 * Builds an OSSAttachmentContext for a named storage source by looking up its endpoint, access
 * key, secret key and bucket name in the Spring Environment. Each property key is produced by
 * UnstructureConstant.getPropertyKey from the source name and one of the four suffixes below.
 */
package com.syrotro.ecp.component.unstructure.oss;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.OSSAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * OSS存储配置信息
 * 非对象化处理方法
 */
public final class OssStorageConfig {
	/**
	 * Suffixes combined with the storage source name to form the four property keys.
	 */
	private final static String ENDPOINT = "endPoint";
	private final static String ACCESSKEYID = "accessKey";
	private final static String ACCESSKEYSECRET = "secretKey";
	private final static String BUCKETNAME = "bucketName";
	
	private OssStorageConfig() {}
	
	public static OSSAttachmentContext buildContext() {
		return new OSSAttachmentContext();
	}
	
	public static OSSAttachmentContext buildContext(String storageSource, Environment environment) {
		// A null or empty source gives a bare context with no source or connection values set.
		if(StringUtils.isEmpty(storageSource)) {
			return buildContext();
		}
		OSSAttachmentContext context = new OSSAttachmentContext();
		context.setStorageSource(storageSource);
		
		String propertyKey = UnstructureConstant.getPropertyKey(storageSource, ENDPOINT);
		// An absent property yields null from getProperty, leaving that context field null.
		context.setEndpoint(environment.getProperty(propertyKey));
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, ACCESSKEYID);
		context.setAccessKeyId(environment.getProperty(propertyKey));
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, ACCESSKEYSECRET);
		context.setAccessKeySecret(environment.getProperty(propertyKey));
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, BUCKETNAME);
		context.setBucketName(environment.getProperty(propertyKey));
		return context;
	}
}
