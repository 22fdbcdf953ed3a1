/*
 * Holds the string keys and shared event IDs used by the event classes, and builds a compound
 * event ID by joining two parts with a dot.
 */
package com.syrotro.ecp.core.framework.event;

import java.text.MessageFormat;

/**
 * 事件的常量类.<br> 
 * 
 */
@SuppressWarnings("PMD.ClassNamingConventions")
public final class EventConst {
    /**
     * The private constructor means the class is used only for its constants and the static
     * helper.
     */
    private EventConst() {
    }

    /**
     * 线程的事件订阅缓存.
     */
    public static final String EVENT_CACHE = "event.subscriber.cache";
    /**
     * 线程的业务缓存.
     */
    public static final String EVENT_THREAD_KEY = "event.no.repeat";
    /**
     * 事件之前的公用事件ID.
     */
    public static final String EVENT_BEFORE_ID = "EVENT_BEFORE";
    /**
     * 事件之后的公用事件ID.
     */
    public static final String EVENT_AFTER_ID = "EVENT_AFTER";

    /**
     * 事件ID组装Format.
     */
    public static final String EVENTID_FORMAT = "{0}.{1}";

    /**
     * 事件ID组装.
     * 
     * @param eventName
     *            事件名称
     * @param prefixId
     *            前缀ID
     * @return 事件ID
     */
    public static String prepareEventId(String eventName, String prefixId) {
        // MessageFormat fills {0} and {1} in order, so prepareEventId("order", "EVENT_BEFORE")
        // returns "order.EVENT_BEFORE". The event name comes first even though the second
        // parameter is called prefixId, and a null argument is rendered as the text null.
        return MessageFormat.format(EVENTID_FORMAT, eventName, prefixId);
    }
}
