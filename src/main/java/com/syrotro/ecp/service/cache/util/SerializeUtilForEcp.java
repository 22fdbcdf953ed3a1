/*
 * Converts cache values to bytes and back, using a mode fixed once at class load: protostuff,
 * JSON, or StreamUtil for every value. In protostuff mode, strings become raw UTF-8, while arrays
 * and collections go through StreamUtil. Any other class is encoded with a runtime schema, falling
 * back to StreamUtil on error. Bytes must be read back under the same settings that wrote them,
 * since those settings choose the format.
 */
package com.syrotro.ecp.service.cache.util;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtobufIOUtil;
import io.protostuff.runtime.RuntimeSchema;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.StreamUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 序列化工具类
 * 可配置序列化方式
 */
public class SerializeUtilForEcp {
    private static final Logger LOG = LoggerFactory.getLogger(SerializeUtilForEcp.class);
    private static final boolean SERIALIZE_PROTOBUF;
    private static final boolean SERIALIZE_JSON;
    private static final boolean SERIALIZE_STRING_AS_BYTES;

    static {
        Object value = SysPropUtil.get("cache.redis.serialize");
        // A missing setting selects protostuff. A value other than "protobuf" or "fastjson" leaves
        // both flags false, so both methods use StreamUtil.
        SERIALIZE_PROTOBUF = (value == null || "protobuf".equals(value));
        SERIALIZE_JSON = "fastjson".equals(value);
        // This defaults to true when the system property is absent.
        SERIALIZE_STRING_AS_BYTES = "true".equals(System.getProperty("cache.redis.serialize.string.asbytes", "true"));
    }

    /**
     * 序列化
     *
     * @param t      待序列化对象
     * @param clazz  对象的类, 使用protobuf序列化时必传
     */
    public static <T> byte[] serialize(T t, Class<T> clazz) {
        if (t == null) {
            return null;
        }
        if (SERIALIZE_PROTOBUF) {
            // In protostuff mode, a null class skips every branch and returns null at the end.
            if (clazz != null) {
                ClassLoader old = Thread.currentThread().getContextClassLoader();
                try {
                    if (SERIALIZE_STRING_AS_BYTES && clazz.equals(String.class)) {
                        return ((String) t).getBytes("UTF-8");
                    }
                    if (clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
                        return StreamUtil.serialize(t);
                    }
                    // The schema is built while the context class loader is StreamUtil's. The
                    // finally block restores the caller's loader even on return or exception.
                    Thread.currentThread().setContextClassLoader(StreamUtil.class.getClassLoader());
                    // The 512 passed to LinkedBuffer is only the starting buffer size given to
                    // protostuff.
                    return ProtobufIOUtil.toByteArray(t, RuntimeSchema.createFrom(clazz),
                            LinkedBuffer.allocate(512));
                } catch (Exception ex) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(
                                "序列化失败，尝试使用java原生序列化. clazz=" + clazz + ", error=" + ex.toString());
                    }
                    // The fallback bytes are in StreamUtil's format, which deserialize's own
                    // fallback reads.
                    return StreamUtil.serialize(t);
                } finally {
                    Thread.currentThread().setContextClassLoader(old);
                }

            }
        } else if (SERIALIZE_JSON) {
            String json = JSONUtil.toJsonString(t);
            // getBytes() uses the platform default charset. deserialize decodes with the same
            // default.
            return json == null ? null : json.getBytes();
        } else {
            return StreamUtil.serialize(t);
        }
        return null;
    }

    /**
     * 反序列化
     *
     * @param data   待反序列化的数据
     * @param clazz  对象的类, 使用protobuf反序列化时必传
     */
    public static <T> T deserialize(byte[] data, Class<T> clazz) {
        if (data == null) {
            return null;
        }
        if (SERIALIZE_PROTOBUF) {
            if (clazz != null) {
                ClassLoader old = Thread.currentThread().getContextClassLoader();
                try {
                    if (SERIALIZE_STRING_AS_BYTES && clazz.equals(String.class)) {
                        return (T) new String(data, "UTF-8");
                    }
                    // These match serialize's type checks, so each kind is read by the same path
                    // that wrote it.
                    if(clazz.isArray() || Collection.class.isAssignableFrom(clazz)) {
                        return (T)StreamUtil.deserialize(data);
                    }
                    Thread.currentThread().setContextClassLoader(StreamUtil.class.getClassLoader());
                    RuntimeSchema<T> runtimeSchema = RuntimeSchema.createFrom(clazz);
                    // protostuff creates an empty instance, then mergeFrom fills its fields from
                    // the bytes.
                    T t = runtimeSchema.newMessage();
                    ProtobufIOUtil.mergeFrom(data, t, runtimeSchema);
                    return t;
                } catch (Exception ex) {
                    if (LOG.isErrorEnabled()) {
                        LOG.error(
                                "反序列化失败，尝试使用java原生反序列化. clazz=" + clazz + ", error=" + ex.toString());
                    }
                    // This retries the same bytes with StreamUtil, which succeeds for data that
                    // serialize wrote through its fallback.
                    return (T)StreamUtil.deserialize(data);
                } finally {
                    Thread.currentThread().setContextClassLoader(old);
                }
            }
        } else if (SERIALIZE_JSON) {
            String json = new String(data);
            // In JSON mode, a null class yields null rather than an untyped object.
            return clazz != null ? (T) JSONUtil.fromJsonString(json, clazz) : null;
        } else {
            return (T)StreamUtil.deserialize(data);
        }
        // This line is reached only in protostuff mode when the class is null.
        return null;
    }
}
