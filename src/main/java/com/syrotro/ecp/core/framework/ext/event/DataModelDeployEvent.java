package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.domain.DoMainEvent;
import com.syrotro.ecp.core.framework.model.DataModelDeployEventVO;

/**
 * <b>功能名：DataModelDeployEvent@DataModelDeployEvent.java</b><br>
 * <b>概要：</b>定义EventDeploy对实例化事件<br>
 * <b>功能描述：</b><br>
 * <ul>
 * <li>DataModelDeployEventAPI：类用于数据初始化事件。</li>
 * </ul>
 */
public class DataModelDeployEvent extends DoMainEvent<DataModelDeployEventVO>{

	/**
	 * 版本序列化数字标识。
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 构造方法
	 * @param newDataContext   数据上下文
	 * @param eventSource  事件对象
	 * @param eventID   事件ID
	 */
	public DataModelDeployEvent(IEcpDataContext newDataContext,
			DataModelDeployEventVO eventSource, String eventID) {
		// Hands context, the VO carried as event source, and the event id to DoMainEvent
		// unchanged; this class adds no fields, so serialVersionUID stays 1L.
		super(newDataContext, eventSource, eventID);
	}
	

}
