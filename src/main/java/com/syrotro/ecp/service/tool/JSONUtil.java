/*
 * Hands JSON writing and parsing to a single JSONService. That service is created when the class
 * loads and shared by every call.
 */
package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.service.json.IJSONService;
import com.syrotro.ecp.service.json.impl.JSONService;

import java.lang.reflect.Type;

/**
 * JSON through the platform's JSONService.
 */
public final class JSONUtil implements IEcpToolLogic {

	private static final IJSONService SERVICE = new JSONService();

	private JSONUtil() {
	}

	public static String toJsonString(Object object) {
		return SERVICE.toJsonString(object);
	}

	public static <T> T fromJsonString(String json, Type javaType) {
		return SERVICE.fromJsonString(json, javaType);
	}
}
