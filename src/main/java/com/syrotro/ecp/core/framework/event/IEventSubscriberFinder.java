package com.syrotro.ecp.core.framework.event;

import java.util.List;

/**
 * 订阅者查询.<br>
 * 
 */
@SuppressWarnings({
    "PMD.ClassNamingConventions"
})
public interface IEventSubscriberFinder {

    /**
     * 查询订阅者集合.
     * 
     * @param eventId
     *            事件ID
     * @return 订阅者集合
     */
    List<EventSubscriberDesc> findSubscribers(String eventId);
}
