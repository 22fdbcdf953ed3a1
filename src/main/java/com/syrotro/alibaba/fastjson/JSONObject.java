package com.syrotro.alibaba.fastjson;

import com.alibaba.fastjson.JSON;

/**
 * The fork's own JSONObject member: writing without "jcls" class tags.
 */
public class JSONObject {

	/**
	 * fastjson writes no "jcls" tags, so this is its plain serialization.
	 */
	public static String toJsonWithoutJcls(Object object) {
		return JSON.toJSONString(object);
	}
}
