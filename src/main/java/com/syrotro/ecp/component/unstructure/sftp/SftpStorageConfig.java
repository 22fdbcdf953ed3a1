/*
 * Builds SFTPAttachmentContext objects from Spring configuration. Without a storage source only a
 * storage address is read, first from a JVM system property and then from an environment property;
 * with a source, the address, host, port, user name and password are each read from keys that
 * UnstructureConstant derives from the source name and one of the suffix constants.
 */
package com.syrotro.ecp.component.unstructure.sftp;

import com.syrotro.ecp.component.unstructure.UnstructureConstant;
import com.syrotro.ecp.component.unstructure.context.spi.SFTPAttachmentContext;

import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

public final class SftpStorageConfig {
	/**
	 * Property-name suffixes combined with a storage source name to form per-source keys.
	 */
	public static final String HOST = "host";
	public static final String PORT = "port";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String STORAGEADDRESS = "storageaddress";
	/**
	 * Private constructor keeps this static-only class from being instantiated.
	 */
	private SftpStorageConfig(){
		
	}
	
	public static SFTPAttachmentContext buildContext(Environment environment) {
		SFTPAttachmentContext context = new SFTPAttachmentContext();
		String sysProStorageAddress = System.getProperty("ecp.unstructure.storageaddress");
		// isEmpty and hasText differ: a system property of only spaces is not empty, so the
		// environment fallback is skipped, and it then fails hasText, leaving the context's
		// address unset.
		if (StringUtils.isEmpty(sysProStorageAddress)){
			sysProStorageAddress = environment.getProperty("UNSTRUCTURE_FILE_STORAGEADDRESS");
		}
		if (StringUtils.hasText(sysProStorageAddress)){
			context.setStorageAddress(sysProStorageAddress);
		}
		return context;
	}
	
	public static SFTPAttachmentContext buildContext(String storageSource ,Environment environment) {
		// A null or empty source falls back to the single-address configuration and sets no
		// storage source.
		if (StringUtils.isEmpty(storageSource)){
			return buildContext(environment);
		}
		SFTPAttachmentContext context = new SFTPAttachmentContext();
		context.setStorageSource(storageSource);
		String propertyKey = UnstructureConstant.getPropertyKey(storageSource, SftpStorageConfig.STORAGEADDRESS);
		String storageAddress = environment.getProperty(propertyKey);
		if (StringUtils.hasText(storageAddress)){
			context.setStorageAddress(storageAddress);
		}

		propertyKey = UnstructureConstant.getPropertyKey(storageSource, SftpStorageConfig.HOST);
		// Host, user name and password are set even when their properties are absent, which makes
		// them null.
		context.setHost(environment.getProperty(propertyKey));
		
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, SftpStorageConfig.PORT);
		String port = environment.getProperty(propertyKey);
		// Integer.parseInt does not trim, so a port such as " 22" or a non-numeric value throws
		// NumberFormatException; an absent port leaves the context's default.
		if (StringUtils.hasText(port)){
			context.setPort(Integer.parseInt(port));
		}
		
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, SftpStorageConfig.USERNAME);
		context.setUsername(environment.getProperty(propertyKey));
		
		propertyKey = UnstructureConstant.getPropertyKey(storageSource, SftpStorageConfig.PASSWORD);
		context.setPassword(environment.getProperty(propertyKey));
		return context;
	}
}
