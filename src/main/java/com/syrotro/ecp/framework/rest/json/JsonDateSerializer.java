/*
 * Writes a java.util.Date into JSON as a string in the \/Date(millis+0800)\/ form that
 * DateSerializeUtil.dateToJson builds.
 */
package com.syrotro.ecp.framework.rest.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.syrotro.ecp.framework.util.DateSerializeUtil;

import java.io.IOException;
import java.util.Date;

/**
 * JSON_DateTime
 * 
 */
public class JsonDateSerializer extends JsonSerializer<Date> {

	@Override
	public void serialize(Date value, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
			throws IOException, JsonProcessingException {
		// For example, a Date at epoch milliseconds 0 is written as the JSON text
		// \/Date(0+0800)\/.
		jsonGenerator.writeString(DateSerializeUtil.dateToJson(value));
	}

}
