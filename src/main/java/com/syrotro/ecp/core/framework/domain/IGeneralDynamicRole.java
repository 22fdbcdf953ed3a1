package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;

import java.io.Serializable;
import java.util.List;

public interface IGeneralDynamicRole<VO extends IDynamicModel> extends IRole{
    
    /**
     * 获取Role对应的VOclass
     * @return
     */
    Class<VO> getVOClass();
    /**
     * 
     * @param context
     * @param vo 需要持久化的VO
     */
    @Context
    public void add(IEcpDataContext context, VO vo);
    
    /**
     * 
     * @param context
     * @param voList 需要持久化的VO
     */
    @Context
    public void addList(IEcpDataContext context, List<VO> voList);
    
    /**
     * 
     * @param context
     * @param vo 需要持久化的VO 
     */
    @Context
    public void update(IEcpDataContext context, VO vo);
    
    /**
     * 
     * @param context
     * @param voList 需要持久化的VO
     */
    @Context
    public void updateList(IEcpDataContext context, List<VO> voList);
    
    /**
     * 
     * @param context
     * @param vo
     */
    @Context
    public void delete(IEcpDataContext context, VO vo);
    
    /**
     * 
     * @param context
     * @param voList
     */
    @Context
    public void deleteList(IEcpDataContext context, List<VO> voList);
    
    /**
     * 根据key值删除实体
     * @param entityName
     * @param key
     */
    @Context
    public void deleteByKey(IEcpDataContext context, String domainName, String entityName, Serializable key);
    
    /**
     * 存在更新,不存在添加
     * @param context
     * @param vo
     */
    @Context
    public void save(IEcpDataContext context, VO vo);
    
    /**
     * 列表保存(存在更新,不存在添加)
     * @param context
     * @param voList
     */
    @Context
    public void saveList(IEcpDataContext context, List<VO> voList);
    
    /**
     * 找到相应实体信息，如果不存在，新建一个Entity
     * 注意只能用于主键，唯一约束字段只能使用findByExample进行查询
     * @param domainName
     * @param entityName
     * @param key 可以是主键值，也可以是查找属性字段
     * @return
     */
    public VO findOrNew(IEcpDataContext context,String domainName, String entityName, Serializable key);
    
    /**
     * 找到相对应的实体VO信息，如果不存在，新建一个VO
     * 注意只能用于主键，唯一约束字段只能使用findByExample进行查询
     * @param context
     * @param domainName
     * @param entityName
     * @param key 可以是主键值，也可以是查找属性字段
     * @param option 关联查询流程等
     * @return
     */
    public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, String domainName, String entityName, Serializable key,  FindOption option);
    
    //*******************************************************************
    
    /**
     * 查询所有数据
     * @param entityName
     * @param pageNo
     * @param pageSize
     * @return
     */
    List<VO> findAllWithPremission(String entityName, String domainName, int pageNo, int pageSize);
}
