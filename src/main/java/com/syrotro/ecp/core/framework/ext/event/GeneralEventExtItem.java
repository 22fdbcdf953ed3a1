/*
 * Describes one general event extension: the event name, subscriber class name, before and async
 * flags and a description, which GeneralEventAccessRole reads when it registers the item. Unlike
 * the data-model item it keeps no event VO. Its subscriber can be set directly or built lazily
 * from the class name.
 */
package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;

public class GeneralEventExtItem {
	/**
	 * 记录日志的变量
	 */
    private final static IEcpLog  LOG = EcpLogFactory
            .getLog(GeneralEventExtItem.class);

    private String eventName;
    private String subscriber;
    /**
     * Defaults to true, while async defaults to false.
     */
    private boolean before = true;
    private boolean async = false;
    private String description;

    // 事件订阅者
    private IEventSubscriber<?> eventSubscriber;

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String neweventName) {
		this.eventName = neweventName;
	}

	public String getSubscriber() {
		return subscriber;
	}

	public void setSubscriber(String newsubscriber) {
		this.subscriber = newsubscriber;
	}
	
	public boolean isBefore()
	{
	    return before;
	}
	
	public void setBefore(boolean newbefore)
	{
	    this.before = newbefore;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean newasync) {
		this.async = newasync;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newdescription) {
		this.description = newdescription;
	}

	/**
	 * Builds the subscriber from the class name only while none is cached, so an instance given
	 * through setEventSubscriber takes precedence. A null name, a failed creation or a class that
	 * is not a subscriber leaves it null, and the next call tries again.
	 */
	public IEventSubscriber<?> getEventSubscriber() {
		if(this.eventSubscriber == null)
        {
            try
            {
                if (this.subscriber != null)
                {// 获取服务
                    Object obj = ClassUtil.createObject(this.subscriber);
                    if (obj instanceof IEventSubscriber<?>)
                    {
                        this.eventSubscriber = (IEventSubscriber<?>) obj;
                    }
                }
            }
            catch (Exception e)
            {
                // 获取服务失败
                if (LOG.isErrorEnabled())
                {
                    LOG.error("获取eventSubscriber失败！bundle为" , e);
                }
            }
        }
        return this.eventSubscriber;
	}

	public void setEventSubscriber(IEventSubscriber<?> neweventSubscriber) {
		this.eventSubscriber = neweventSubscriber;
	}

    
}
