/*
 * Converts dates to and from the text form \/Date(millis+0800)\/. dateToJson reduces a Timestamp,
 * Date, Time or EcpDate to epoch milliseconds and formats them. isDateTimeValue recognises strings
 * in that form. toDateObject parses the milliseconds back and returns an object of the requested
 * date class, going through EcpDate.
 */
package com.syrotro.ecp.framework.util;

import com.syrotro.ecp.framework.cons.DateConst;
import com.syrotro.ecp.framework.date.EcpDate;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 时间序列化工具
 * 
 */
public final class DateSerializeUtil {

	private DateSerializeUtil() {
	}

	public static String dateToJson(Object pValue) {
		if (pValue == null) {
			return null;
		}
		
		long time = 0;
		// Timestamp is tested before Date because it is a subclass of Date; a value of any other
		// type is cast to EcpDate, and that cast throws ClassCastException for a non-EcpDate.
		if(pValue instanceof Timestamp){
			time = ((Timestamp) pValue).getTime();
		}else if (pValue instanceof Date) {
			time = ((Date) pValue).getTime();
		}else if (pValue instanceof Time) {
			time = ((Time) pValue).getTime();
		}else{
			time = ((EcpDate)pValue).toTimestamp().getTime();
		}
		
		// The +0800 offset is fixed text, added whatever the value's zone; for example, 1000 ms
		// gives \/Date(1000+0800)\/.
		return new StringBuilder().append("\\/Date(").append(time).append("+0800").append(")\\/").toString();
	}

	public static boolean isDateTimeValue(Object pValue) {
		if (pValue == null) {
			return false;
		}
		String tmpValue = String.valueOf(pValue);
		return (tmpValue.startsWith("/Date(") || String.valueOf(pValue)
				.startsWith("\\/Date("));
	}

	public static Object toDateObject(Object pValue, Class<?> targetClass) {
		if (pValue == null) {
			return null;
		}
		String tmpValue = String.valueOf(pValue);
		int startPos = tmpValue.indexOf("/Date(");
		int endPos = tmpValue.indexOf(")");
		if (startPos >= 0 && endPos >= 0) {
			tmpValue = tmpValue.substring(startPos + DateConst.DATESTARTSEPLENGTH, endPos);
		}

		// Cuts off a trailing zone offset, and position 0 is excluded so that a leading minus
		// stays: for "-100+0800", max(4,0)=4, which leaves "-100".
		int timeZonePos = Math.max(tmpValue.lastIndexOf('+'), tmpValue.lastIndexOf('-'));
		if (timeZonePos > 0) {
			tmpValue = tmpValue.substring(0, timeZonePos);
		}
		// Text that is left non-numeric throws NumberFormatException.
		long millis = Long.parseLong(tmpValue);
		
		// 0001-01-01T00:00:00Z marks an empty date
		if(millis == -62135596800000L){
			return null;
		}
		Timestamp timestamp = new Timestamp(millis);
		
		EcpDate ecpDate = new EcpDate(timestamp);
		
		// Timestamp and Time are tested before Date because both extend it; any other target class
		// gets the EcpDate itself.
		if(Timestamp.class.isAssignableFrom(targetClass)){
			return ecpDate.toTimestamp();
		}else if(Time.class.isAssignableFrom(targetClass)){
			return ecpDate.toTime();
		}else if(Date.class.isAssignableFrom(targetClass)){
			return ecpDate.toDate();
		}
		return ecpDate;
	}
}
