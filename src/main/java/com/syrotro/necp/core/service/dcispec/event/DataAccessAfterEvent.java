/*
 * Event raised after a data access, with a domain context as its source. It carries what was
 * accessed: a list of primary-key gids, a list of data models and the kind of access. The
 * constructors set only the source and, optionally, an event id. The three payload fields start
 * null and are filled only through setters, so a listener must expect any of them to be null when
 * the publisher set only some.
 */
package com.syrotro.necp.core.service.dcispec.event;

import com.syrotro.ecp.core.framework.domain.IDoMainContext;
import com.syrotro.ecp.core.framework.event.EventObject;
import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.necp.core.service.dcispec.DataAccessType;

import java.io.Serializable;
import java.util.List;

/**
 * <p>描述: 数据访问后事件定义，便于事件的其他监听者操作</p>
 *
 */
public class DataAccessAfterEvent<SOURCE extends IDoMainContext, M extends IDataModel, ID extends Serializable> extends EventObject<SOURCE> {

    private static final long serialVersionUID = 1L;
    
    private List<ID> gidList;
    
    private List<M> dataList;
    
    private DataAccessType accessType;
    
    /**
     * <p>函数介绍:构造函数</p>
     * @param eventSource
     * @param eventId
     */
    public DataAccessAfterEvent(SOURCE eventSource, String eventId) {
        super(eventSource, eventId);
    }
    
    /**
     * <p>函数介绍:构造函数</p>
     * @param eventSource
     */
    public DataAccessAfterEvent(SOURCE eventSource){
        super(eventSource);
    }
    
    /**
     * <p>函数介绍: 获取访问数据实体的主键ID列表</p>
     * @return
     */
    public List<ID> getGidList() {
        return gidList;
    }
    
    /**
     * <p>函数介绍: 设置访问数据实体的主键ID列表</p>
     * @param newgidList
     */
    public void setGidList(List<ID> newgidList) {
        // Stores the given list itself, so later changes to that list by the publisher or a
        // listener show through this event.
        gidList = newgidList;
    }
    
    /**
     * <p>函数介绍: 获取访问数据</p>
     * @return
     */
    public List<M> getDataList() {
        return dataList;
    }

    /**
     * <p>函数介绍: 设置访问数据</p>
     * @param newdataList
     */
    public void setDataList(List<M> newdataList) {
        // Keeps the caller's list reference rather than a copy, so listeners that modify it change
        // what other listeners see.
        dataList = newdataList;
    }

    /**
     * <p>函数介绍: 获取访问类型</p>
     * @return
     */
    public DataAccessType getAccessType() {
        return accessType;
    }
    
    /**
     * <p>函数介绍: 设置访问类型</p>
     * @param newaccessType
     */
    public void setAccessType(DataAccessType newaccessType) {
        accessType = newaccessType;
    }
}
