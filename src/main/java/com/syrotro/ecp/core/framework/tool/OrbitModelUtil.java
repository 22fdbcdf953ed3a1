/*
 * Maintains five audit fields on value objects: creator, creating unit, creation time, last
 * updater and last update time. The copy methods move these fields between persistence and value
 * objects. Init, update and reset fill them from the business context's user and org ids and the
 * current system time. Update dispatches on the model state: new objects go through init, while
 * modified or deleted ones only get their last-update pair. The batch variants check the context
 * once and then apply the single-object method to each element.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.IOrbitValueObject;
import com.syrotro.ecp.service.model.IOrbitPersistObject;
import com.syrotro.ecp.service.tool.DateUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * 轨迹字段工具类
 */
public final class OrbitModelUtil implements IEcpToolLogic{
    /**
     * 私有默认构造函数
     */
    private OrbitModelUtil(){
        
    }

    /**
     * 轨迹数据拷贝（PO到VO）
     * @param context 数据请求上下文
     * @param vo 数据传输模型
     * @param po 数据持久模型
     */
    public static void copyOrbitToVO(IEcpDataContext context,IOrbitValueObject vo,IOrbitPersistObject po){
        // A null on either side leaves both objects unchanged; the context argument is not
        // consulted.
        if(vo == null || po == null){
            return;
        }
        
        vo.setCreateTime(po.getCreateTime());
        vo.setCreateUnit(po.getCreateUnit());
        vo.setCreator(po.getCreator());
        vo.setLastUpdater(po.getLastUpdater());
        vo.setLastUpdateTime(po.getLastUpdateTime());
    }
    
    /**
     * 轨迹数据拷贝（VO到PO）
     * @param context 数据请求上下文
     * @param vo 数据传输模型
     * @param po 数据持久模型
     */
    public static void copyOrbitToPO(IEcpDataContext context,IOrbitValueObject vo,IOrbitPersistObject po){
        // Reverse of copyOrbitToVO, overwriting the five fields on the persistence object, nulls
        // included.
        if(vo == null || po == null){
            return;
        }
        
        po.setCreateTime(vo.getCreateTime());
        po.setCreateUnit(vo.getCreateUnit());
        po.setCreator(vo.getCreator());
        po.setLastUpdater(vo.getLastUpdater());
        po.setLastUpdateTime(vo.getLastUpdateTime());
    }
    
    /**
     * 初始化轨迹信息（仅当新增时生效）
     * @param context 数据请求上下文（EcpDataContext）
     * @param vo 数据对象
     */
    public static void initOrbitData(IEcpDataContext context,IOrbitValueObject vo){
        if(vo == null){
            return;
        }
        //仅对新增的数据进行轨迹字段处理
        if(!DataModelState.isNew(vo.getModelState())){
            return;
        }
        //上下文不能为空
        if(context == null || context.getBusinessContext() == null){
            //会话对象，表示登录用户、登录单位、业务来源、业务子来源
            return;
        }
        //获取上下文
        IBusinessContext bizContext = context.getBusinessContext();
        
        //检查轨迹字段，如果没有则补充上
        if(StringUtil.isEmptyString(vo.getCreator())){
            vo.setCreator(bizContext.getUserId());
        }
        if(StringUtil.isEmptyString(vo.getCreateUnit())){
            vo.setCreateUnit(bizContext.getOrgId());
        }
        vo.setLastUpdater(bizContext.getUserId());
        vo.setLastUpdateTime(DateUtil.getCurrentSystemTime());
        vo.setCreateTime(DateUtil.getCurrentSystemTime());
    }
    
    /**
     * 批量初始化轨迹信息
     * @param context 数据请求上下文（EcpDataContext）
     * @param voList 数据对象列表
     */
    public static void initOrbitDatas(IEcpDataContext context,List<? extends IOrbitValueObject> voList){
        //上下文不能为空
        if(context == null || context.getBusinessContext() == null){
            //会话对象，表示登录用户、登录单位、业务来源、业务子来源
            return;
        }
        // A null or empty list returns early; null elements inside the list are skipped by the
        // single-object method.
        if(voList == null || voList.size() == 0){
            return;
        }
        for(IOrbitValueObject vo:voList){
            initOrbitData(context,vo);
        }
    }
    
    /**
     * 更新轨迹信息（仅当变更时生效）
     * @param context 数据请求上下文（EcpDataContext）
     * @param vo 数据对象
     */
    public static void updateOrbitData(IEcpDataContext context,IOrbitValueObject vo){
        if(vo == null){
            return;
        }
        //上下文不能为空
        if(context == null || context.getBusinessContext() == null){
            //会话对象，表示登录用户、登录单位、业务来源、业务子来源
            return;
        }
        // New objects get the full initial stamp; delete or modify changes only the updater and
        // time, and any other state leaves the object as it is.
        if(DataModelState.isNew(vo.getModelState())){
            initOrbitData(context, vo);
        }else if(DataModelState.isDelete(vo.getModelState())
                || DataModelState.isModify(vo.getModelState())){
            vo.setLastUpdater(context.getBusinessContext().getUserId());
            vo.setLastUpdateTime(DateUtil.getCurrentSystemTime());
        }
    }
    
    /**
     * 批量更新轨迹信息（仅当变更时生效）
     * @param context 数据请求上下文（EcpDataContext）
     * @param voList 数据对象列表
     */
    public static void updateOrbitDatas(IEcpDataContext context,List<? extends IOrbitValueObject> voList){
        //上下文不能为空
        if(context == null || context.getBusinessContext() == null){
            //会话对象，表示登录用户、登录单位、业务来源、业务子来源
            return;
        }
        if(voList == null || voList.size() == 0){
            return;
        }
        // Each element is dispatched on its own state, so a mixed list gets init for new rows and
        // update stamps for changed ones.
        for(IOrbitValueObject vo:voList){
            updateOrbitData(context, vo);
        }
    }
    
    /**
     * 重置数据轨迹信息
     * 
     * @param context 数据请求上下文（EcpDataContext）
     * @param vo 数据对象
     */
    public static void resetOrbitData(IEcpDataContext context,IOrbitValueObject vo){
        if(vo == null){
            return;
        }
        //上下文不能为空
        if(context == null || context.getBusinessContext() == null){
            //会话对象，表示登录用户、登录单位、业务来源、业务子来源
            return;
        }
        //获取上下文
        IBusinessContext bizContext = context.getBusinessContext();
        
        // Unlike initOrbitData, this overwrites all five fields regardless of model state or
        // existing values.
        vo.setCreator(bizContext.getUserId());
        vo.setCreateUnit(bizContext.getOrgId());
        vo.setLastUpdater(bizContext.getUserId());
        vo.setLastUpdateTime(DateUtil.getCurrentSystemTime());
        vo.setCreateTime(DateUtil.getCurrentSystemTime());
    }
    
    /**
     * 重置轨迹字段方法
     * @param vo 数据传输模型
     * @param creator 创建人员代码
     * @param createUnit 创建单位代码
     * @param createTime 创建时间
     * @param lastUpdateTime 最后更新时间
     * @param lastUpdater 最后更新人员代码
     */
    public static void resetOrbitDataByAttrs(IOrbitValueObject vo,String creator,
            String createUnit,Date createTime,Date lastUpdateTime,String lastUpdater){
        if(vo == null){
            return;
        }
        
        // Values are assigned as given, so null arguments clear the corresponding fields.
        vo.setCreator(creator);
        vo.setCreateUnit(createUnit);
        vo.setCreateTime(createTime);
        vo.setLastUpdateTime(lastUpdateTime);
        vo.setLastUpdater(lastUpdater);
    }
}
