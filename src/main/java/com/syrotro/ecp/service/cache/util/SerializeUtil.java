/*
 * Converts cache values to and from bytes for redis. When the system property
 * cache.redis.serialize.ecpmode is "true", both directions go to SerializeUtilForEcp. Otherwise
 * Strings are plain UTF-8 bytes, and other objects are wrapped in a RedisValue and encoded with
 * protostuff, falling back to Java native serialization through StreamUtil when that throws. main
 * round-trips values between the two serializers.
 */
package com.syrotro.ecp.service.cache.util;

import com.syrotro.ecp.service.cache.CacheItem;
import com.syrotro.ecp.service.cache.impl.redis.RedisValue;
import com.syrotro.ecp.service.tool.StreamUtil;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtobufIOUtil;
import io.protostuff.runtime.RuntimeSchema;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * 重要：
 *   1、需要支持老的序列化和反序列化方式
 *   2、如果需要支持redis中存放普通对象，使用protostuff序列化、比使用java原生序列化字节数少
 *   3、需要支持序列化普通对象、泛用复杂对象、以及string
 *   4、protostuff能够对类进行扩展、不影响原有旧的读取
 *   5、在原有RedisValue的情况下，只能对RedisValue中的Object对象才能进行反序列化和前面问题，不然会报错。
 */
public class SerializeUtil {
	public static final String COMPATIBLE_CONFIG = "cache.redis.serialize.ecpmode";
	private static final Logger LOG = LoggerFactory.getLogger(SerializeUtil.class);
	/**
	 * Read once at class load, so setting the property later has no effect.
	 */
	public static final boolean ECP_COMPATIBLE = "true".equals(System.getProperty(COMPATIBLE_CONFIG, "false"));
	static {
		if (LOG.isInfoEnabled() && ECP_COMPATIBLE) {
			LOG.info("redis序列化方式兼容ecp模式");
		}
	}
	
	public static <T> byte[] serialize(T t, Class<T> clazz){
		if (t == null) {
			return null;
		}
		if (ECP_COMPATIBLE) {
			return SerializeUtilForEcp.serialize(t, clazz);
		}
		// The context class loader is switched to StreamUtil's loader for the protostuff work and
		// put back in finally on every path.
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try {
			// A String is chosen by the clazz argument, not t's runtime type; with a null clazz a
			// String goes through protostuff.
			if (t != null && clazz != null && clazz.equals(String.class) ) {
				return ((String)t).getBytes("UTF-8");
			}
			Thread.currentThread().setContextClassLoader(StreamUtil.class.getClassLoader());
			RedisValue redisValue = new RedisValue();
			redisValue.setV(t);
			// Wrapping in RedisValue gives protostuff one fixed schema for any value type.
			return ProtobufIOUtil.toByteArray(redisValue, RuntimeSchema.createFrom(RedisValue.class),
					LinkedBuffer.allocate(512));// 如果分配的不够，会自动申请，不会有问题
		} catch (Exception ex) {
			if (LOG.isErrorEnabled()) {
				LOG.error("序列化失败，尝试使用java原生序列化. clazz=" + clazz + ", error=" + ex.toString());
			}
			// On failure the bytes are in Java native format, which deserialize tries after
			// protostuff fails.
			return StreamUtil.serialize(t);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	public static <T> T deserialize(byte[] data, Class<T> clazz){
		if (data == null) {
			return null;
		}
		if (ECP_COMPATIBLE) {
			return SerializeUtilForEcp.deserialize(data, clazz);
		}
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		T t;
		try {
			// This check must match the clazz used in serialize, since String bytes carry no
			// wrapper.
			if (clazz != null && clazz.equals(String.class)) {
				return (T)(new String(data, "UTF-8"));
			}
			Thread.currentThread().setContextClassLoader(StreamUtil.class.getClassLoader());
			RuntimeSchema<RedisValue> runtimeSchema = RuntimeSchema.createFrom(RedisValue.class);
			RedisValue res = runtimeSchema.newMessage();
			// mergeFrom fills res in place from the bytes.
			ProtobufIOUtil.mergeFrom(data, res, runtimeSchema);
			if (res == null) {
				return null;
			}
			return (T)res.getV();
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("反序列化失败，尝试使用java原生序列化. clazz=" + clazz +", error=" + e.toString());
			}
			// If native reading also fails, null is returned, the same result as for null data.
			try {
				t = (T)StreamUtil.deserialize(data);
			} catch (Exception ex2) {
				if (LOG.isErrorEnabled()) {
					LOG.error("反序列化失败，尝试使用java原生序列化也失败. clazz=" + clazz + ", error=" + ex2.toString());
				}
				return null;
			}
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
		return t;
	}
	
	/**
	 * Manual check: writes with one serializer and reads with the other, for an object in both
	 * directions and for a String.
	 */
	public static void main(String[] arg) {
		CacheItem cacheItem = new CacheItem();
		cacheItem.setClassId("test");
		byte[] data  = SerializeUtil.serialize(cacheItem, CacheItem.class);
		CacheItem newcacheItem = SerializeUtilForEcp.deserialize(data, CacheItem.class);
		System.out.println("高版本写入-低版本读取-普通对象" + newcacheItem.getClassId());
		CacheItem cacheItem2 = new CacheItem();
		cacheItem2.setClassId("test2");
		byte[] data2  = SerializeUtilForEcp.serialize(cacheItem2, CacheItem.class);
		CacheItem newcacheItem2 = SerializeUtil.deserialize(data2, CacheItem.class);
		System.out.println("低版本写入-高版本读取-" + newcacheItem2.getClassId());
		String cacheItem3 = "test3";
		byte[] data3  = SerializeUtilForEcp.serialize(cacheItem3, String.class);
		String newcacheItem3 = SerializeUtil.deserialize(data3, String.class);
		System.out.println("低版本写入-高版本读取-" + newcacheItem3);
	}
}
