/*
 * Converts dates to and from the millisecond text form defined in JSONConst. dateToJson writes a
 * supported date value as \/Date(millis+0800)\/, isDateTimeValue recognises either prefix, and
 * toDateObject parses such text back into the requested date class. The simple-value checks rely
 * on the library's JSONUtils type tests.
 */
package com.syrotro.ecp.service.json.impl;

import com.syrotro.alibaba.fastjson.util.JSONUtils;
import com.syrotro.ecp.service.date.EcpDate;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

public final class JSONSerializeUtil {
	private JSONSerializeUtil() {
	}

	/**
	 * Example: a Date at 1000 ms gives \/Date(1000+0800)\/, and the offset is always the fixed
	 * +0800, not the value's zone. Any other non-null type is cast to EcpDate, so other objects
	 * throw ClassCastException.
	 */
	public static String dateToJson(final Object value) {
		if (value == null) {
			return null;
		}
		long time = 0;
		if (value instanceof Timestamp) {
			time = ((Timestamp) value).getTime();
		} else if (value instanceof Date) {
			time = ((Date) value).getTime();
		} else if (value instanceof Time) {
			time = ((Time) value).getTime();
		} else {
			time = ((EcpDate) value).toTimestamp().getTime();
		}
		return JSONConst.DATESTART + time + JSONConst.DEFAULTTIMEZONE
				+ JSONConst.DATEEND;
	}

	public static boolean isDateTimeValue(final Object value) {
		if (value == null) {
			return false;
		} else {
			// Tests the string form, so a plain String such as "/Date(5)/" also counts.
			String tmpValue = String.valueOf(value);
			return tmpValue.startsWith("/Date(")
					|| String.valueOf(value).startsWith(JSONConst.DATESTART);
		}
	}

	public static Object toDateObject(Object value, Class<?> cls) {
		if (value == null) {
			return null;
		} else {
			String strV = String.valueOf(value);
			// Trace for "/Date(1000+0800)/": startPos is 0 and endPos is 15, so the substring from
			// 6 to 15 leaves "1000+0800".
			int startPos = strV.indexOf(JSONConst.DATESTARTSEP);
			int endPos = strV.indexOf(JSONConst.DATEENDSEP);
			if (startPos >= 0 && endPos >= 0) {
				strV = strV.substring(startPos + JSONConst.DATESTARTSEPLENGTH,
						endPos);
			}
			// Accepts "/Date(1000+0800)/", "1000+0800" or "1000". The offset is dropped, not
			// applied, and only a '+' or '-' after the first character counts as one.
			int timeZonePos = Math.max(strV.lastIndexOf(JSONConst.TIMEZONEPREFIX), strV.lastIndexOf('-'));
			if (timeZonePos > 0) {
				strV = strV.substring(0, timeZonePos);
			}
			long millis = 0;
			// With exactly two space-separated parts, only the first is parsed, so "1000 x" gives
			// 1000. Any other non-numeric text throws NumberFormatException.
			String[] arr = strV.split(" ");
			if (arr.length == 2) {
				millis = Long.parseLong(arr[0]);
			} else {
				millis = Long.parseLong(strV);
			}
			if (millis == JSONConst.NULLDATE) {
				return null;
			}
			Timestamp ts = new Timestamp(millis);
			EcpDate ecpDate = new EcpDate(ts);
			// Timestamp and Time are tested before Date because they are subclasses of Date.
			if (Timestamp.class.isAssignableFrom(cls)) {
				return ecpDate.toTimestamp();
			} else if (Time.class.isAssignableFrom(cls)) {
				return ecpDate.toTime();
			} else if (Date.class.isAssignableFrom(cls)) {
				return ecpDate.toDate();
			} else {
				return ecpDate;
			}
		}
	}

	public static boolean isSimpleObject(final Object object) {
		if (object == null) {
			return false;
		} else {
			return isSimpleClass(object.getClass());
		}
	}

	public static boolean isSimpleClass(final Class cls) {
		return JSONUtils.isNumber(cls) || JSONUtils.isString(cls)
				|| JSONUtils.isBoolean(cls) || JSONUtils.isFunction(cls)
				|| JSONUtils.isNull(cls);
	}
}
