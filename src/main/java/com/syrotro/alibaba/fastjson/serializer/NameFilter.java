/*
 * Callback given an object, a property name and a value, returning a string.
 */
package com.syrotro.alibaba.fastjson.serializer;

public interface NameFilter extends SerializeFilter {
	String process(Object object, String propertyName, Object propertyValue);
}
