package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;
import java.util.Map;

/**
 * Bound to one PO class, unlike IGeneralDynamicDao, which names the entity per call, yet
 * findAllWithPremission still takes an entityName. Conditions arrive either as a raw String or as
 * a QueryOption, through overloads of the same name.
 */
public interface IGeneralBizQueryDao<PO extends AbstractEntity> extends IEntityDAO<PO>{
	
	/**
	 * Exposes the PO class the DAO is bound to, since the type argument is erased and not
	 * available at run time.
	 */
	Class<PO> getPOClass();
	
    /**
     * 自定义条件查询
     * @param condition
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<PO> findListByPageWithCondition(String condition, int pageNo, int pageSize);
    
    /**
     * 自定义条件查询
     * @param queryOption
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<PO> findListByPageWithCondition(QueryOption queryOption, int pageNo, int pageSize);
    
    /**
     * 自定义条件查询(当需要联带查询主表的某张子表的值时使用，如查询工作流)
     * @param condition
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<PO> findListByPageWithConditionOption(String condition, int pageNo, int pageSize, FindOption option); 
    
    /**
     * 自定义条件查询(当需要联带查询主表的某张子表的值时使用，如查询工作流)
     * @param queryOption
     * @param pageNo
     * @param pageSize
     * @return
     */
    public List<PO> findListByPageWithConditionOption(QueryOption queryOption, int pageNo, int pageSize, FindOption option); 
    
    /**
     * 获取主键按照条件查询值
     * @param queryField 属性名称
     * @param pageNo 0 和 -1 代表查询所有
     * @param pageSize
     * @return
     */
    public <T> List<T> findPropertyByKey(String queryField, String queryKey,Map<String, Object> filter, Class<T> valueClass, int pageNo, int pageSize, FindOption option);

    
    /**
     * 按过滤条件分页查询列表
     * @param filter
     * @return
     */
    public List<PO> findListByFilter(Map<String,Object> filter, int pageNo, int pageSize);
    
    /**
     * 获取条件查询数量
     * @param filter
     * @return
     */
    public int  findCountByCondition(Map<String,Object> filter);
    
    
    /**
     * 查询所有数据
     * @param entityName
     * @param pageNo
     * @param pageSize
     * @return
     */
    List<PO> findAllWithPremission(String entityName, int pageNo, int pageSize);
}
