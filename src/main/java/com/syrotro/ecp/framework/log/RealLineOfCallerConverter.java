/*
 * Logback converter that prints the caller's line number. When the first caller frame is in
 * EcpLogImpl it uses the next frame instead. It prints ? when there are fewer than two caller
 * frames, even if one frame exists.
 */
package com.syrotro.ecp.framework.log;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class RealLineOfCallerConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent le) {
        StackTraceElement[] cda = le.getCallerData();
        if (cda != null && cda.length > 1) {
        	StackTraceElement element = null;
        	String clsName = cda[0].getClassName();
        	if(clsName.equals("com.syrotro.ecp.service.internal.log.EcpLogImpl")){
        		element = cda[1];
        	}else{
        		element = cda[0];
        	}
            return Integer.toString(element.getLineNumber());
        } else {
            return "?";
        }
    }
}
