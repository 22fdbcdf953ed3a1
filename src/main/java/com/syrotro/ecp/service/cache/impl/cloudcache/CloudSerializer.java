/*
 * Turns cache values into strings that another node can read back, in the form "className~json".
 * serialize and the two serializeCollection overloads produce these strings. deserialize and
 * deserializeCollection reverse them, using the prefix before '~' to pick the class for JSON
 * parsing. Strings get an empty prefix, so "abc" is stored as "~abc" and comes back as "abc"
 * without JSON handling.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

import com.alibaba.fastjson.TypeReference;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 缓存数据，需要序列化到另外一个节点来使用，现约定序列化方式JSON<br />
 * 具体格式：类名称 + "~" + JSON数据
 */
public class CloudSerializer {

	private static final IEcpLog LOG = EcpLogFactory.getLog(CloudSerializer.class);

	private static final char SPLITOR = '~';

	/**
	 * 序列化，将对象转换为String
	 *
	 * @param value 原始值
	 * @return String 结果。若成功，则前缀有类名称
	 */
	public static <V> String serialize(V value){
		if (null == value) {
			return null;
		}
		// This is an exact class match, so only plain String values take the empty-prefix form.
		if (value.getClass().equals(String.class)) {
			return SPLITOR + (String)value;
		}

		return value.getClass().getName() + SPLITOR + JSONUtil.toJsonString(value);
	}

	/**
	 * 序列化Map，将Map值对象转换为String
	 *
	 * @param map 原始值MAP
	 * @return String 结果MAP。
	 */
	public static <K, V> Map<String, String> serializeCollection(Map<? extends K, ? extends V> map){
		Map<String, String> persitMap = new HashMap<String, String>();
		if (null != map) {
			for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
				// Keys become their toString(), so keys with equal text collapse into one entry
				// and the last one wins. Null values stay null.
				persitMap.put(entry.getKey().toString(), serialize(entry.getValue()));
			}
		}

		return persitMap;
	}

	/**
	 * 序列化Collection，将Collection值对象转换为String
	 *
	 * @param collection 原始值Collection
	 * @return String 结果Collection。
	 */
	public static <K> Collection<String> serializeCollection(Collection<K> collection){
		// A HashSet is used, so values that serialize to the same string are kept only once.
		Collection<String> persitCollection = new HashSet<String>();
		if (null != collection) {
			for (K value : collection) {
				persitCollection.add(serialize(value));
			}
		}

		return persitCollection;
	}

	/**
	 * 反序列化
	 *
	 * @param value 反序列化值
	 * @return V 反序列化对象
	 */
	public static <V> V deserialize(String value){
		if (StringUtil.isEmptyString(value)) {
			return null;
		}

		// Only the first '~' splits the string, so tildes inside the JSON part do no harm.
		int splitorIndex = value.indexOf(SPLITOR);
		if (splitorIndex == 0) return (V)value.substring(1);
		// A prefix of 1 to 100 characters is taken as a class name. With no '~', or a longer
		// prefix, the string is returned unchanged further down.
		if (splitorIndex > 0 && splitorIndex <= 100) {
			String className = value.substring(0, splitorIndex);

			Class<?> clazz = null;
			try {
				clazz = ClassUtil.forName(className);
			} catch (ClassNotFoundException e) {
				String msg = "云缓存客户端反序列化失败，未找到类" + className;
				if (LOG.isErrorEnabled()) {
					LOG.error(msg, e);
				}
				// An unknown class name is logged and raised as an EcpRuntimeException using the
				// DESERIALIZE_FAILED code.
				throw new EcpRuntimeException(ExceptionConst.DESERIALIZE_FAILED, msg);
			}

			return (V)JSONUtil.fromJsonString(value.substring(splitorIndex + 1), clazz);
		}

		return (V)value;
	}

	/**
	 * 反序列化Collection
	 *
	 * @param collectionValue 反序列化值
	 * @return Collection 反序列化对象
	 */
	public static <V> Collection<V> deserializeCollection(String collectionValue){
		// The input must be a JSON array of serialized strings. Results that become equal after
		// deserialization merge in the HashSet.
		Collection<String> strCollection = (Collection<String>)JSONUtil.fromJsonString(collectionValue, new TypeReference<Collection<String>>() {}.getType());
		Collection<V> vCollection = new HashSet<V>();
		for (String value : strCollection) {
			vCollection.add(CloudSerializer.<V>deserialize(value));
		}

		return vCollection;
	}

}
