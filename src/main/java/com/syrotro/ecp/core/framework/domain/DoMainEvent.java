/*
 * Domain event that adds an IEcpDataContext to EventObject's source and optional event id.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.event.EventObject;

/**
 * 领域事件定义
 *
 * @param <T>
 */
public class DoMainEvent<T> extends EventObject<T>{

	private static final long serialVersionUID = 1L;
	//用户数据上下文
	private IEcpDataContext dataContext;
	/**
	 * Leaves the data context null until setDataContext is called.
	 */
	public DoMainEvent(){
	}
	/**
	 * Source and event id go to EventObject; the context is kept here.
	 */
	public DoMainEvent(IEcpDataContext newDataContext,T eventSource,String eventId){
		super(eventSource,eventId);
		this.dataContext = newDataContext;
	}
	public DoMainEvent(IEcpDataContext newDataContext,T eventSource){
		super(eventSource);
		this.dataContext = newDataContext;
	}
	public IEcpDataContext getDataContext() {
		return dataContext;
	}
	public void setDataContext(IEcpDataContext newDataContext) {
		this.dataContext = newDataContext;
	}
}
