/*
 * Writes one object, given its field name and declared type, through a serializer.
 */
package com.syrotro.alibaba.fastjson.serializer;

import java.io.IOException;
import java.lang.reflect.Type;

public interface ObjectSerializer {
	
	void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException;
}
