package com.syrotro.alibaba.fastjson;

/**
 * Implementations return their own JSON text instead of relying on reflective serialization.
 */
public interface JSONAware {

	/**
	 * @return JSON string
	 */
	String toJSONString();
}
