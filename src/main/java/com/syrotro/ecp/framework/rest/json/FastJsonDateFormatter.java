/*
 * Fastjson codec for Date and Timestamp that writes and parses through DateSerializeUtil, falling
 * back to fastjson's own DateCodec when that utility fails or does not recognize a value.
 */
package com.syrotro.ecp.framework.rest.json;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.DateCodec;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.syrotro.ecp.framework.util.DateSerializeUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

import org.springframework.util.StringUtils;

/** 
 * @ClassName: FastJsonDateFormatter 
 * @Description: 利于FastJson进行 序列化,反序列化的时，对日期进行处理.
 *  
 */
public class FastJsonDateFormatter extends DateCodec {
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType,
            int features) throws IOException {
        try {
            String json = DateSerializeUtil.dateToJson(object);
            // An empty or null result from dateToJson is written as JSON null; any exception falls
            // back to DateCodec's own format.
            if (StringUtils.isEmpty(json)) {
                serializer.writeNull();
            } else {
                serializer.write(json);
            }
        } catch (Exception e) {
            super.write(serializer, object, fieldName, fieldType, features);
        }
    }

    @Override
    public <T> T cast(DefaultJSONParser parser, Type clazz, Object fieldName, Object val) {
        if (val == null) {
            return null;
        }
        final String text = val.toString();
        try {
            // Only text DateSerializeUtil accepts as a date-time is converted here; other values
            // and any failure, including a target type that is not a Class, go to DateCodec.
            if (DateSerializeUtil.isDateTimeValue(text)) {
                // A Timestamp target gets a Timestamp; every other target gets a Date.
                if (((Class<?>) clazz).equals(Timestamp.class)) {
                    return (T) DateSerializeUtil.toDateObject(text, Timestamp.class);
                }
                return (T) DateSerializeUtil.toDateObject(text, Date.class);
            } else {
                return super.cast(parser, clazz, fieldName, val);
            }
        } catch (Exception e) {
            return super.cast(parser, clazz, fieldName, val);
        }

    }
}
