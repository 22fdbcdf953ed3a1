/*
 * Carries an event's source and ID, plus two flags that synchronous subscribers can set to stop
 * further processing in EventManager's type-aware async publishing.
 */
package com.syrotro.ecp.core.framework.event;

import com.syrotro.ecp.service.exception.EcpRuntimeException;

import java.io.Serializable;

/**
 * 事件对象.
 * 
 * @param <T>
 *            事件源
 * 
 */
public class EventObject<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The field is not transient, so serializing an event works only when its source is
     * serializable.
     */
    private T source;
    /**
     * Key for the subscriber lookup and for the per-thread re-entry guard. The one-argument
     * constructor leaves it null until setId is called.
     */
    private String id;

    /**
     * A synchronous subscriber that sets this flag or abortBiz to true stops the remaining
     * synchronous subscribers and all asynchronous ones in the type-aware publishAsyncEvent. The
     * other publish methods ignore both flags.
     */
    private boolean cancelSubscriber;
    private boolean abortBiz;

    private EcpRuntimeException exception;

    /**
     * 构造函数.
     */
    public EventObject() {
    }

    /**
     * 构造函数.
     * 
     * @param eventSource
     *            事件源
     * @param eventId
     *            事件ID
     */
    public EventObject(T eventSource, String eventId) {
        this.source = eventSource;
        this.id = eventId;
    }

    /**
     * 构造函数.
     * 
     * @param eventSource
     *            事件源
     */
    public EventObject(T eventSource) {
        this.source = eventSource;
    }

    /**
     * 取得源(事件参数).
     * 
     * @return 源(事件参数)
     */
    public T getSource() {
        return this.source;
    }

    /**
     * 取事件ID.
     * 
     * @return id 事件ID
     */
    public String getId() {
        return this.id;
    }

    /**
     * 设置事件ID.
     * 
     * @param newid
     *            事件id
     */
    public void setId(String newid) {
        this.id = newid;
    }

    /**
     * 设置源(事件参数).
     * 
     * @param newsource
     *            事件源。
     */
    public void setSource(T newsource) {
        this.source = newsource;
    }

    public boolean isCancelSubscriber() {
        return cancelSubscriber;
    }

    public void setCancelSubscriber(boolean newCancelSubscriber) {
        this.cancelSubscriber = newCancelSubscriber;
    }

    public boolean isAbortBiz() {
        return abortBiz;
    }

    public void setAbortBiz(boolean newAbortBiz) {
        this.abortBiz = newAbortBiz;
    }

    public EcpRuntimeException getException() {
        return exception;
    }

    public void setException(EcpRuntimeException newException) {
        this.exception = newException;
    }
}
