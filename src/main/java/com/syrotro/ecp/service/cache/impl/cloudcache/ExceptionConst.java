/*
 * Holds the error code raised when a cloud cache value cannot be deserialized.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

public class ExceptionConst {

	/**
	 * 云缓存客户端反序列化失败。
	 */
	public final static String DESERIALIZE_FAILED = "CloudCacheClient.DeserializeFailed";
}
