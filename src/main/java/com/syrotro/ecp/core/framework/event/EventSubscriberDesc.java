/*
 * Wraps a subscriber together with its async flag and an integer priority, so EventManager can
 * choose how and in what order to invoke it. Identity depends only on the wrapped subscriber.
 */
package com.syrotro.ecp.core.framework.event;

/**
 * 事件订阅者描述类.<br>
 * 
 */
@SuppressWarnings({
    "PMD.ClassNamingConventions", "PMD.LooseCoupling"
})
public class EventSubscriberDesc {
    private IEventSubscriber<?> subscriber;
    private boolean async;
    // Lower values run first in the sorted dispatch. The two-argument constructor leaves this at
    // 0.
    private int sort;

    /**
     * 构造函数.
     * 
     * @param eventSubscriber
     *            事件订阅对象
     * @param newAsync
     *            是否异步
     * @param newsort
     *            优先级
     */
    public EventSubscriberDesc(IEventSubscriber<?> eventSubscriber,
                    boolean newAsync, int newsort) {
        this.subscriber = eventSubscriber;
        this.async = newAsync;
        this.sort = newsort;
    }

    /**
     * 构造函数.
     * 
     * @param eventSubscriber
     *            事件订阅对象
     * @param newAsync
     *            是否异步
     */
    public EventSubscriberDesc(IEventSubscriber<?> eventSubscriber,
                    boolean newAsync) {
        this.subscriber = eventSubscriber;
        this.async = newAsync;
    }

    /**
     * 取异步或同步.
     * 
     * @return true 异步，false 同步
     */
    public boolean isAsync() {
        return this.async;
    }

    /**
     * 设置异步或同步.
     * 
     * @param newasync
     *            true 异步，false 同步
     */
    public void setAsync(boolean newasync) {
        this.async = newasync;
    }

    /**
     * 取事件订阅对象.
     * 
     * @return 源(事件订阅对象)
     */
    public IEventSubscriber<?> getSubscriber() {
        return this.subscriber;
    }

    /**
     * 设置事件订阅对象.
     * 
     * @param newsubscriber
     *            事件订阅对象
     */
    public void setSubscriber(IEventSubscriber<?> newsubscriber) {
        this.subscriber = newsubscriber;
    }

    @Override
    public int hashCode() {
        // Uses only the subscriber, consistent with equals. A null subscriber makes this throw
        // NullPointerException.
        return this.subscriber.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof EventSubscriberDesc)) {
            return false;
        }
        // Ignores async and sort, so the descriptor built in cancelSubscriberEvent, with async
        // false and sort 0, still equals one registered with other values. A null subscriber on
        // this side throws NullPointerException.
        return this.subscriber.equals(((EventSubscriberDesc) obj).subscriber);
    }

    @Override
    public String toString() {
        // Gives Object's default form, whose hex part comes from the overridden hashCode and
        // therefore from the subscriber's hash.
        return super.toString();
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int newSort) {
        this.sort = newSort;
    }
}
