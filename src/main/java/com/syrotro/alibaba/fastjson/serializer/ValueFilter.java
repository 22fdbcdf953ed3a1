package com.syrotro.alibaba.fastjson.serializer;

/**
 * 对象属性的属性值的格式化处理
 *
 */
public interface ValueFilter extends SerializeFilter {
	/**
	 * @param object 对象
	 * @param name 属性的名称
	 * @param value 属性的值
	 * @return 格式化后的属性值
	 */
	Object process(Object object, String name, Object value);
}
