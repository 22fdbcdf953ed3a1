package com.syrotro.ecp.service.tool;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.DateCodec;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.json.IJSONService;
import com.syrotro.ecp.service.json.impl.JSONSerializeUtil;
import com.syrotro.ecp.service.json.impl.JSONService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * JSON through the platform's JSONService. Dates (java.util, JDBC and EcpDate) are written as
 * \/Date(ms+0800)\/ and read back from that form; the codec goes into fastjson's global
 * configs, as the MVC converter does, when JSONService is loaded, so its fastjson calls use it.
 */
public final class JSONUtil implements IEcpToolLogic {

	private static final IJSONService SERVICE = new JSONService();

	private JSONUtil() {
	}

	/**
	 * Puts the date codec into fastjson's global configs (JSONService does this when it is loaded,
	 * so its dates have the ECP form without JSONUtil or the MVC converter).
	 */
	public static void registerDateCodec() {
		DateJsonCodec codec = new DateJsonCodec();
		Class<?>[] types = { Date.class, Timestamp.class, java.sql.Date.class, Time.class, EcpDate.class };
		for (Class<?> type : types) {
			SerializeConfig.getGlobalInstance().put(type, codec);
			ParserConfig.getGlobalInstance().putDeserializer(type, codec);
		}
	}

	public static String toJsonString(Object object) {
		return SERVICE.toJsonString(object);
	}

	public static <T> T fromJsonString(String json, Type javaType) {
		return SERVICE.fromJsonString(json, javaType);
	}

	/** Writes and reads dates in JSONSerializeUtil's form; other values go to fastjson's codec. */
	private static final class DateJsonCodec extends DateCodec {
		@Override
		public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType,
				int features) throws IOException {
			if (object == null) {
				serializer.writeNull();
			} else {
				serializer.write(JSONSerializeUtil.dateToJson(object));
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> T cast(DefaultJSONParser parser, Type clazz, Object fieldName, Object val) {
			if (JSONSerializeUtil.isDateTimeValue(val)) {
				return (T) JSONSerializeUtil.toDateObject(val, (Class<?>) clazz);
			}
			return super.cast(parser, clazz, fieldName, val);
		}
	}
}
