package com.syrotro.ecp.core.framework.event;

/**
 * 订阅者接口.<br>
 * 
 */
@SuppressWarnings({
    "PMD.ClassNamingConventions", "unchecked"
})
public interface IEventSubscriber<T extends EventObject<?>> {

    /**
     * 执行方法.<br>
     * 
     * @param event
     *            事件源
     */
    void action(T event);

}
