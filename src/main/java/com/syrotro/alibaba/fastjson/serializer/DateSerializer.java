package com.syrotro.alibaba.fastjson.serializer;

import java.io.IOException;
import java.lang.reflect.Type;

import com.syrotro.ecp.service.json.impl.JSONSerializeUtil;

/**
 * Writes a date as the JSON string "\/Date(ms+0800)\/" (JSONSerializeUtil.dateToJson); null as
 * JSON null.
 */
public class DateSerializer implements ObjectSerializer {

	public final static DateSerializer instance = new DateSerializer();

	@Override
	public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType) throws IOException {
		if (object == null) {
			serializer.writeNull();
			return;
		}
		serializer.getWriter().write("\"" + JSONSerializeUtil.dateToJson(object) + "\"");
	}
}
