package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;
import java.util.Map;

/**
 * 条用于所有组织
 * 通用的查询对象，主要主要的方法由ECP持久化对象提供
 * @param <PO>
 */
public interface IGeneralOrgQueryDao<PO extends AbstractEntity> extends IGeneralQueryDao<PO> {
	
	/**
	 * Adds a leading userId to the inherited QueryOption form. It has four arguments, so it cannot
	 * clash with the inherited three-argument (String condition, int, int) form.
	 */
	List<PO> findListByPageWithCondition(String userId, QueryOption queryOption, int pageNo, int pagesize);
    
    /**
     * Option form of the method above. The forms without userId are still inherited from
     * IGeneralQueryDao, so the argument count decides which one a call reaches.
     */
    List<PO> findListByPageWithConditionOption(String userId, QueryOption queryOption, int pageNo, int pagesize,FindOption findOption);
    
    <T> List<T> findPropertyByKey(String userId,String typeId,String propertyName,Map<String,Object> condition,Class<T> resultType,int pageNo,int pagesize,FindOption findOption);
    
    
    /**
     * 
     * <li>说明：仅通过条件返回所有的数据列表
     * @param classId 分类标识
     * @param context 上下文
     * @param filter 查询条件
     * @param pageNo 页标
     * @param pageSize 页大小
     * @return
     * List<PO>
     */
    List<PO> findListByFilter(String classId, IEcpDataContext context, Map<String, Object> filter,
            int pageNo, int pageSize);
    
    /**
     * 根据条件查询总数
     * @param userId
     * @param context
     * @param conditions
     * @return
     * int
     */
    int  countByCondition(String userId, IEcpDataContext context,Map<String,Object> conditions);

}
