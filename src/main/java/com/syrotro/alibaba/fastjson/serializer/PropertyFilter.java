/*
 * Boolean test on an object's named property and its value.
 */
package com.syrotro.alibaba.fastjson.serializer;

public interface PropertyFilter extends SerializeFilter {

	boolean apply(Object object, String name, Object value);
}
