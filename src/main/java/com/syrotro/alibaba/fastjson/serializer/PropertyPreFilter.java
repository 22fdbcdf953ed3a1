package com.syrotro.alibaba.fastjson.serializer;

/**
 * 对象属性的前置属性过滤<br>
 * 
 * 可以通过过滤器控制那些字段将被序列化
 *
 */
public interface PropertyPreFilter extends SerializeFilter {
	/**
	 * 如果返回true，则进行后续的序列化，否则，将忽略后续的序列化
	 * 
	 * @param serializer 序列化实现
	 * @param object 对象
	 * @param name 属性的名称
	 * @return 是否进行后续的序列化
	 */
	boolean apply(JSONSerializer serializer, Object object, String name);
}
