/*
 * Logback converter that outputs an event's formatted message, with its arguments filled into the
 * placeholders, and nothing else.
 */
package com.syrotro.ecp.framework.log;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

public class MessageConverter extends ClassicConverter {

    @Override
    public String convert(ILoggingEvent event) {
        String message = event.getFormattedMessage();
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        return sb.toString();
    }
}
