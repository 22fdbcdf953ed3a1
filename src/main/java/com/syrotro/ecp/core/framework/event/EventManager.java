/*
 * Publishes events to subscribers registered on EventBus. Synchronous subscribers run on the
 * calling thread, while asynchronous ones are started through AsyncUtil and their IAsyncResult
 * handles are returned to the caller. Every publish method marks the event ID in a per-thread map
 * and clears it in finally, so republishing the same ID from inside a subscriber on that thread
 * returns at once instead of recursing. The overload that takes an event type first asks a
 * matching OSGi IEventSubscriberFinder for subscribers. It then sorts them by priority, runs the
 * synchronous ones first and lets flags they set on the event cancel the asynchronous phase.
 */
package com.syrotro.ecp.core.framework.event;

import com.syrotro.ecp.core.framework.annotations.SubscriberFinder;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgSelect;
import com.syrotro.ecp.core.framework.functor.algorithm.NAlgSort;
import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.AsyncUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.functor.UnaryPredicate;

/**
 * 事件管理类.<br>
 */
@SuppressWarnings({
    "PMD.ClassNamingConventions", "PMD.ExcessiveClassLength"
})
public final class EventManager {
    // Debug level guards the logging in publishEvent and the untyped async overloads, while info
    // level guards the type-aware path, so the two paths log at different levels.
    private static final IEcpLog LOG = EcpLogFactory.getLog(EventManager.class);
    private static final String EVENT_INFO =
        "发布事件,类：{0},ID:{1}";
    private static final String SUBSCRIBERS_INFO =
        "事件(ID:{0})的订阅者个数为:{1}";
    private static final String SUBSCRIBERS_SYNC =
        "同步事件(ID:{0})的订阅者为:{1}";
    private static final String SUBSCRIBERS_ASYNC =
        "异步事件(ID:{0})的订阅者为:{1}";
    private static final String SUBSCRIBERS_ASYNC_INFO =
        "异步事件(ID:{0})的订阅者个数为:{1}";
    private static final String SUBSCRIBERS_SYNC_INFO =
        "同步事件(ID:{0})的订阅者个数为:{1}";
    private static final String SYNCEVENT_ABORT_INFO =
        "同步事件(ID:{0})的订阅者:{1}属性abort值为:{2}; 属性cancelSubscriber值为:{3}";
    // Method name handed to AsyncUtil.invokeByCallback. It must match IEventSubscriber.action,
    // which the synchronous paths call directly.
    private static final String METHOD = "action";
    // Per-thread map of event IDs whose publication is still in progress. The stored events serve
    // only as presence markers. Because the map is thread-local, the same ID published at the same
    // moment on two threads is not blocked.
    private static final ThreadLocal<Map<String, Object>> EVENTCACHE =
        new ThreadLocal<Map<String, Object>>();

    private EventManager() {
    }

    /**
     * 同步发布事件.
     * 
     * @param event
     *            事件参数
     * @param <T>
     *            事件源
     */
    public static <T extends EventObject<?>> void publishEvent(T event) {
        // Runs only synchronous subscribers, in the order the bus returns them. Asynchronous ones
        // are skipped, and the cancel and abort flags on the event are never checked, so every
        // synchronous subscriber runs.
        String eventId = event.getId();

        // The map is created once per thread and then reused by every later publish on that
        // thread.
        if (null == EVENTCACHE.get()) {
            EVENTCACHE.set(new HashMap<String, Object>());
        }
        // Re-entry guard: if a subscriber publishes an event with the same ID on this thread while
        // that ID is still being handled, the nested call returns without notifying anyone.
        if (EVENTCACHE.get().containsKey(eventId)) {
            return;
        }
        // The marker must be set before any subscriber runs, so that nested publishes can see it.
        EVENTCACHE.get().put(eventId, event);
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(MessageFormat.format(EVENT_INFO,
                                event.getClass().getName(), event.getId()));
            }
            List<EventSubscriberDesc> list =
                EventBus.INSTANCE.getSubscribers(event.getId());
            if (list != null && list.size() > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(MessageFormat.format(SUBSCRIBERS_INFO,
                                    event.getId(), list.size()));
                }
                for (EventSubscriberDesc subscriber : list) {
                    if (subscriber.isAsync()) {
                        // 如果此订阅属于异步,则不进行同步加载
                        continue;
                    }
                    @SuppressWarnings("unchecked")
                    IEventSubscriber<T> eventSubscriber =
                        (IEventSubscriber<T>) subscriber.getSubscriber();
                    // Descriptors that hold no subscriber are skipped instead of failing.
                    if (eventSubscriber != null) {
                        eventSubscriber.action(event);
                    }
                }
            }
        }
        finally {
            // The ID is removed in finally so it is released even when a subscriber throws.
            // Otherwise every later publish of this ID on this thread would be dropped silently.
            EVENTCACHE.get().remove(eventId);
        }
    }

    // Returns the first OSGi IEventSubscriberFinder service whose class has a SubscriberFinder
    // annotation with a non-empty eventType equal to the given type, ignoring case, in the order
    // OSGiUtil returns the services. For example, "ORDER" matches an annotation eventType of
    // "order". Returns null when nothing matches.
    private static IEventSubscriberFinder getSubscriberFinderImpl(
                    String eventType) {
        List<IEventSubscriberFinder> subscriberImpls =
            OSGiUtil.getServices(IEventSubscriberFinder.class);
        SubscriberFinder implAnno = null;
        IEventSubscriberFinder rtnSubscriberImpl = null;
        for (IEventSubscriberFinder subscriberImpl : subscriberImpls) {
            implAnno =
                subscriberImpl.getClass().getAnnotation(SubscriberFinder.class);
            if (implAnno != null
                            && StringUtil.isNotEmptyString(implAnno.eventType())
                            && implAnno.eventType().equalsIgnoreCase(eventType)) {
                rtnSubscriberImpl = subscriberImpl;
                break;
            }
        }
        return rtnSubscriberImpl;
    }

    /**
     * 异步发布事件.
     * 
     * @param event
     *            事件参数
     * @param <T>
     *            事件源
     * @param eventType
     *            事件类型
     * @param callBack
     *            异步回调
     * @return 返回异步返回结果,对外提供一种阻塞的方式
     */
    public static <T extends EventObject<?>> List<IAsyncResult> publishAsyncEvent(
                    String eventType, T event, IAsyncCallback callBack) {
        // Unlike the other overloads, this one returns null when the ID is already being published
        // on this thread. It returns an empty list when no subscriber is found or when the
        // synchronous phase cancels.
        String eventId = event.getId();

        if (null == EVENTCACHE.get()) {
            EVENTCACHE.set(new HashMap<String, Object>());
        }
        if (EVENTCACHE.get().containsKey(eventId)) {
            return null;
        }
        EVENTCACHE.get().put(eventId, event);
        try {
            if (LOG.isInfoEnabled()) {
                LOG.info(MessageFormat.format(EVENT_INFO,
                                event.getClass().getName(), event.getId()));
            }

            // A null eventType, or no matching finder, leaves this null, which leads straight to
            // the bus lookup.
            IEventSubscriberFinder subscriberFinderImpl =
                getSubscriberFinderImpl(eventType);
            List<EventSubscriberDesc> list = null;

            if (subscriberFinderImpl != null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info("从订阅者实现类中获取订阅者列表！");
                }
                list = subscriberFinderImpl.findSubscribers(eventId);
            }

            // The bus is used when the finder is absent or returns null or an empty list, so a
            // finder with nothing to offer cannot hide subscribers registered on the bus.
            if (list == null || list.isEmpty()) {
                // 订阅者实现类中没有订阅信息，直接从事件总线中获取。
                if (LOG.isInfoEnabled()) {
                    LOG.info("直接从事件总线获取！");
                }
                list = EventBus.INSTANCE.getSubscribers(eventId);
            }

            List<IAsyncResult> resultList =
                processEventSubscriberAction(event, callBack, list);
            return resultList;
        }
        finally {
            EVENTCACHE.get().remove(eventId);
        }
    }

    // Sorts the subscribers by ascending sort value and runs the synchronous ones. Only if none of
    // them sets a cancel flag are the asynchronous ones started. Returns the collected async
    // handles, which is an empty list when the subscriber list is null or empty.
    private static <T extends EventObject<?>> List<IAsyncResult> processEventSubscriberAction(
                    T event, IAsyncCallback callBack,
                    List<EventSubscriberDesc> subscriberList) {
        List<IAsyncResult> resultList = new ArrayList<IAsyncResult>();
        if (subscriberList != null && subscriberList.size() > 0) {
            NAlgSort.INSTANCE.visit(subscriberList,
                            new Comparator<EventSubscriberDesc>() {
                                @Override
                                public int compare(EventSubscriberDesc o1,
                                                EventSubscriberDesc o2) {
                                    // Ascending priority: sort values 5, 1, 3 give the order 1, 3,
                                    // 5. Descriptors built without a sort value all hold 0 and
                                    // compare as equal.
                                    if (o1.getSort() > o2.getSort()) {
                                        return 1;
                                    }
                                    else if (o1.getSort() == o2.getSort()) {
                                        return 0;
                                    }
                                    else {
                                        return -1;
                                    }
                                }
                            });

            if (LOG.isInfoEnabled()) {
                LOG.info("订阅者列表中调用同步订阅者事件！");
            }

            // Synchronous subscribers always run before any asynchronous one is started, which is
            // what lets them stop the whole async phase.
            boolean cancel =
                execSyncSubscriberAction(event, subscriberList);

            // Example: if the first synchronous subscriber sets abortBiz, the remaining
            // synchronous ones are skipped and no asynchronous subscriber is invoked, so the
            // returned list stays empty.
            if (!cancel) {
                execAsyncSubscriberAction(event, callBack, subscriberList,
                                resultList);
            }
        }
        else if (LOG.isInfoEnabled()) {
            LOG.info("未获取到订阅者列表！");
        }
        return resultList;
    }

    /**
     * 异步订阅者事件处理逻辑
     * 
     * @param <T> 事件源
     * @param event 事件参数
     * @param callBack 异步回调
     * @param list 事件订阅者列表
     * @param resultList 异步订阅者事件结果
     */
    private static <T extends EventObject<?>> void execAsyncSubscriberAction(
                    T event, IAsyncCallback callBack,
                    List<EventSubscriberDesc> list, List<IAsyncResult> resultList) {
        // Selects the descriptors marked async from the already sorted list.
        List<EventSubscriberDesc> asyncList =
            NAlgSelect.INSTANCE
                            .visit(list, new UnaryPredicate<EventSubscriberDesc>() {

                                @Override
                                public boolean test(EventSubscriberDesc subscriber) {
                                    return subscriber.isAsync();
                                }
                            });
        // Guards against a null selection result. An empty selection simply runs no loop.
        if (asyncList == null) {
            return;
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(MessageFormat.format(SUBSCRIBERS_ASYNC_INFO,
                            event.getId(), asyncList.size()));
        }

        for (EventSubscriberDesc subscriber : asyncList) {
            @SuppressWarnings("unchecked")
            IEventSubscriber<T> eventSubscriber =
                (IEventSubscriber<T>) subscriber.getSubscriber();
            if (eventSubscriber != null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(MessageFormat.format(SUBSCRIBERS_ASYNC,
                                    event.getId(),
                                    subscriber.getSubscriber().getClass()
                                                    .getName()));
                }
                // Each subscriber's action is invoked through AsyncUtil with the shared callback
                // and the event as its only argument. The handle is appended to the list supplied
                // by the caller, not to a new list.
                IAsyncResult result =
                    AsyncUtil.invokeByCallback(eventSubscriber, METHOD,
                                    callBack, new Object[] {
                                        event
                                    });
                resultList.add(result);
            }
        }
    }

    /**
     * 同步订阅者事件处理逻辑
     * 
     * @param <T> 事件源
     * @param event 事件参数
     * @param list 事件订阅者列表
     * @return 取消标志
     */
    private static <T extends EventObject<?>> boolean execSyncSubscriberAction(
                    T event, List<EventSubscriberDesc> list) {
        // Runs the synchronous subscribers one by one and returns true as soon as one of them
        // leaves cancelSubscriber or abortBiz set on the event.
        List<EventSubscriberDesc> syncList =
            NAlgSelect.INSTANCE
                            .visit(list, new UnaryPredicate<EventSubscriberDesc>() {

                                @Override
                                public boolean test(EventSubscriberDesc subscriber) {
                                    return !subscriber.isAsync();
                                }
                            });
        boolean cancelFlag = false;
        if (syncList == null) {
            return cancelFlag;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info(MessageFormat.format(SUBSCRIBERS_SYNC_INFO,
                            event.getId(), syncList.size()));
        }

        for (EventSubscriberDesc subscriber : syncList) {
            @SuppressWarnings("unchecked")
            IEventSubscriber<T> eventSubscriber =
                (IEventSubscriber<T>) subscriber.getSubscriber();
            if (eventSubscriber == null) {
                continue;
            }

            if (LOG.isInfoEnabled()) {
                LOG.info(MessageFormat.format(SUBSCRIBERS_SYNC,
                                event.getId(),
                                subscriber.getSubscriber().getClass()
                                                .getName()));
            }

            eventSubscriber.action(event);

            if (LOG.isInfoEnabled()) {
                LOG.info(MessageFormat.format(SYNCEVENT_ABORT_INFO,
                                event.getId(),
                                subscriber.getSubscriber().getClass()
                                                .getName(), event.isAbortBiz(),
                                event.isCancelSubscriber()));
            }

            // The flags are read from the shared event after each action. If a flag is already
            // true before publishing, the first synchronous subscriber still runs and the loop
            // then stops. With no synchronous subscriber, this method returns false whatever the
            // flags say.
            if (event.isCancelSubscriber() || event.isAbortBiz()) {
                cancelFlag = true;
                break;
            }
        }
        return cancelFlag;
    }

    /**
     * 异步发布事件.
     * 
     * @param event
     *            事件参数
     * @param <T>
     *            事件源
     * @return 返回异步返回结果,对外提供一种阻塞的方式
     */
    public static <T extends EventObject<?>> List<IAsyncResult> publishAsyncEvent(
                    T event) {
        // Delegates with a null callback, so the async invocations get no callback.
        return publishAsyncEvent(event, null);
    }

    /**
     * 异步发布事件.
     * 
     * @param event
     *            事件参数
     * @param <T>
     *            事件源
     * @param callBack
     *            异步回调
     * @return 返回异步返回结果,对外提供一种阻塞的方式
     */
    public static <T extends EventObject<?>> List<IAsyncResult> publishAsyncEvent(
                    T event, IAsyncCallback callBack) {
        // Uses only the bus and the list's own order: there is no finder, no sorting and no check
        // of the cancel flags. Synchronous and asynchronous subscribers are handled as they
        // appear, so an async call may start before a later synchronous one runs. Returns null
        // when the ID is already in progress on this thread.
        String eventId = event.getId();

        if (null == EVENTCACHE.get()) {
            EVENTCACHE.set(new HashMap<String, Object>());
        }
        if (EVENTCACHE.get().containsKey(eventId)) {
            return null;
        }
        EVENTCACHE.get().put(eventId, event);
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(MessageFormat.format(EVENT_INFO,
                                event.getClass().getName(), event.getId()));
            }
            List<IAsyncResult> resultList = new ArrayList<IAsyncResult>();
            List<EventSubscriberDesc> list =
                EventBus.INSTANCE.getSubscribers(event.getId());
            if (list != null && list.size() > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(MessageFormat.format(SUBSCRIBERS_INFO,
                                    event.getId(), list.size()));

                }
                for (EventSubscriberDesc subscriber : list) {
                    @SuppressWarnings("unchecked")
                    IEventSubscriber<T> eventSubscriber =
                        (IEventSubscriber<T>) subscriber.getSubscriber();
                    if (!subscriber.isAsync()) {
                        // 如果此订阅属于同步,则加载同步
                        eventSubscriber.action(event);
                    }
                    else {
                        IAsyncResult result =
                            AsyncUtil.invokeByCallback(eventSubscriber,
                                            METHOD, callBack,
                                            new Object[] {
                                                event
                                            });
                        resultList.add(result);
                    }
                }
            }
            // An empty list when the bus has no subscribers for the ID.
            return resultList;
        }
        finally {
            EVENTCACHE.get().remove(eventId);
        }
    }

    /**
     * 事件订阅<br> 调用方式：
     * EventManager.subscriberEvent(EventConst.EVENT_BEFORE_ID, new
     * IEventSubscriber&lt;T&gt;(){...}, newIsAsync); 必须和
     * EventManager.cancelSubscriberEvent 成对出现
     * 
     * @param eventId
     *            事件ID
     * @param subscriber
     *            订阅事件
     * @param newIsAsync
     *            是否异步，true异步，false同步
     * @param newSort
     *            优先级 从小到大的数字
     * @param <T>
     *            事件源
     */
    public static <T extends EventObject<?>> void subscriberEvent(
                    String eventId, IEventSubscriber<T> subscriber,
                    boolean newIsAsync, int newSort) {
        // Wraps the subscriber with its async flag and priority. Among the publish methods, only
        // the type-aware publishAsyncEvent sorts by that priority.
        EventBus.INSTANCE.addSubscriber(eventId, new EventSubscriberDesc(
                        subscriber, newIsAsync, newSort));
    }

    /**
     * 事件订阅<br> 调用方式：
     * EventManager.subscriberEvent(EventConst.EVENT_BEFORE_ID, new
     * IEventSubscriber&lt;T&gt;(){...}, newIsAsync); 必须和
     * EventManager.cancelSubscriberEvent 成对出现
     * 
     * @param eventId
     *            事件ID
     * @param subscriber
     *            订阅事件
     * @param newIsAsync
     *            是否异步，true异步，false同步
     * @param <T>
     *            事件源
     */
    public static <T extends EventObject<?>> void subscriberEvent(
                    String eventId, IEventSubscriber<T> subscriber,
                    boolean newIsAsync) {
        // Without a priority the descriptor's sort stays 0, so it ties with every other subscriber
        // registered without one.
        EventBus.INSTANCE.addSubscriber(eventId, new EventSubscriberDesc(
                        subscriber, newIsAsync));
    }

    /**
     * 删除事件订阅关系<br> 调用方式：
     * EventManager.cancelSubscriberEvent(EventConst.EVENT_BEFORE_ID, new
     * IEventSubscriber&lt;T&gt;(){...}); 必须和
     * EventManager.subscriberEvent 成对出现
     * 
     * @param eventId
     *            事件ID
     * @param subscriber
     *            订阅事件
     * @param <T>
     *            事件源
     */
    public static <T extends EventObject<?>> void cancelSubscriberEvent(
                    String eventId, IEventSubscriber<T> subscriber) {
        // The async flag given here plays no part in EventSubscriberDesc equality or hash code,
        // which look only at the wrapped subscriber, so what matters is passing the same
        // subscriber instance that was registered.
        EventBus.INSTANCE.removeSubscriber(eventId,
                        new EventSubscriberDesc(subscriber, false));
    }
}
