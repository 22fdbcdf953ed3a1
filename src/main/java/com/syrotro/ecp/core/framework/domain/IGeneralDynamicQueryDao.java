package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.entity.DynamicEntity;

import java.util.List;
import java.util.Map;

/**
 * Declares the same three methods as IGeneralBizDynamicQueryDao. The entity is named per call
 * because PO only fixes the DynamicEntity base, not a single entity.
 */
public interface IGeneralDynamicQueryDao<PO extends DynamicEntity> extends IGeneralDynamicDao<PO> {

    /**
     * 自定义条件查询
     * @param condition 查询条件(HQL，值以:name命名参数表示)
     * @param params 命名参数的值
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<PO> findListByPageWithCondition(String entityName,String condition, Map<String, Object> params, int pageNo, int pageSize);
    
    /**
     * 自定义条件查询(当需要联带查询主表的某张子表的值时使用，如查询工作流)
     * @param condition 查询条件(HQL，值以:name命名参数表示)
     * @param params 命名参数的值
     * @param pageNo
     * @param pageSize
     * @param option 是否关联某子表
     * @return
     */
    public List<PO> findListByPageWithConditionOption(String entityName,String condition, Map<String, Object> params, int pageNo, int pageSize, FindOption option); 
    
    
    /**
     * 获取条件查询数量
     * @param filter
     * @return
     */
    public int  findNumberByFilter(String entityName,Map<String,Object> filter);
    


}
