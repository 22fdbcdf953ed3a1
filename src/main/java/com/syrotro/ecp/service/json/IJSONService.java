package com.syrotro.ecp.service.json;

import java.lang.reflect.Type;

/**
 * JSON text to and from Java objects (dates as \/Date(ms+0800)\/).
 */
public interface IJSONService {

	String toJsonString(Object object);

	<T> T fromJsonString(String json, Type javaType);

	/** The JSON of the object without the "jcls" class tags. */
	String toJsonWithoutJcls(Object object);
}
