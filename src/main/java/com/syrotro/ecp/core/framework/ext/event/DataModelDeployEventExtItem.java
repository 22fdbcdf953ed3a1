/*
 * Describes one data-model deploy extension: its class id, type id, subscriber class name and
 * related settings. Each setter except setDescription also copies its value into an owned
 * DataModelDeployEventVO, so the VO stays in step with the item while it is filled in. The
 * subscriber object is built lazily from the subscriber class name the first time
 * getEventSubscriber is called, and is cached afterwards.
 */
package com.syrotro.ecp.core.framework.ext.event;

import com.syrotro.ecp.core.framework.event.IEventSubscriber;
import com.syrotro.ecp.core.framework.model.DataModelDeployEventVO;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.ClassUtil;

/**
 * <b>功能名：DataModelDeployEventExtItem@DataModelDeployEventExtItem.java</b><br>
 * <b>概要：</b>定义数据初始化扩展点Item<br>
 * <b>功能描述：</b><br>
 * <ul>
 * <li>DataModelDeployEventExtItemAPI：类用于管理数据初始化事件扩展点。</li>
 * </ul>
 */
public  class DataModelDeployEventExtItem
{
    /**
	 * 记录日志的变量
	 */
    private final static IEcpLog  LOG = EcpLogFactory
            .getLog(DataModelDeployEventExtItem.class);

    private String eventId;
    private String classId;
    private String typeId;
    private String version;
    private Object data;
    private String subscriber;
    private String description;
    private boolean async = false;

    // 事件订阅者
    private IEventSubscriber<?> eventSubscriber;

    // 事件发布Item
    private DataModelDeployEventVO dataModelDeployEventVO = new DataModelDeployEventVO();

    public String getEventId()
    {
        return eventId;
    }

    public void setEventId(String neweventId)
    {
        this.eventId = neweventId;
        this.dataModelDeployEventVO.setEventId(neweventId);
    }

    public String getSubscriber()
    {
        return subscriber;
    }

    public void setSubscriber(String newsubscriber)
    {
        this.subscriber = newsubscriber;
        this.dataModelDeployEventVO.setSubscriber(newsubscriber);
    }

    public String getTypeId()
    {
        return typeId;
    }

    public void setTypeId(String newtypeId)
    {
        this.typeId = newtypeId;
        this.dataModelDeployEventVO.setTypeId(newtypeId);
    }

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String newclassId)
    {
        this.classId = newclassId;
        this.dataModelDeployEventVO.setClassId(newclassId);
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String newdescription)
    {
        this.description = newdescription;
    }

    public boolean isAsync()
    {
        return async;
    }

    public void setAsync(boolean newasync)
    {
        this.async = newasync;
        this.dataModelDeployEventVO.setAsync(newasync);
    }

    /**
     * Exposed as DevVersion, but stored in the version field and copied to the VO's version.
     */
    public String getDevVersion()
    {
        return version;
    }

    public void setDevVersion(String newversion)
    {
        this.version = newversion;
        this.dataModelDeployEventVO.setVersion(newversion);
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object newdata)
    {
        this.data = newdata;
        this.dataModelDeployEventVO.setData(newdata);
    }

    /**
     * Returns the live VO rather than a copy, so later setter calls show up in it.
     */
    public DataModelDeployEventVO getDataModelDeployEventVO()
    {
        return dataModelDeployEventVO;
    }

    /**
     * Replaces the VO without copying values already set, so setters called before this one do not
     * reach the new VO; call it before the other setters.
     */
    public void setDataModelDeployEventVO(DataModelDeployEventVO newdataModelDeployEventVO)
    {
        this.dataModelDeployEventVO = newdataModelDeployEventVO;
    }

    public IEventSubscriber<?> getEventSubscriber()
    {
        // A null result is not cached: if the subscriber name is null, creation fails or the
        // object is not an IEventSubscriber, each later call tries again.
        if(this.eventSubscriber == null)
        {
            try
            {
                if (this.subscriber != null)
                {// 获取服务
                    // Instantiates the class named by subscriber through ClassUtil; a thrown
                    // exception is logged below and the method then returns null.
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

}
