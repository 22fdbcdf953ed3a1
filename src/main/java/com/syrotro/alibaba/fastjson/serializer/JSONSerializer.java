package com.syrotro.alibaba.fastjson.serializer;

/**
 * fastjson's serializer with the fork's jcls switch.
 */
public class JSONSerializer extends com.alibaba.fastjson.serializer.JSONSerializer {

	/**
	 * Whether nested values carry their own "jcls" class tag; fastjson writes none.
	 */
	public boolean isJcls() {
		return false;
	}
}
