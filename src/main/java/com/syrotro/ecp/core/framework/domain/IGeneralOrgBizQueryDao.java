package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;
import java.util.Map;

/**
 * 各业务域的层次关系中 通用的查询对象。
 * 
 * 
 */
public interface IGeneralOrgBizQueryDao<PO extends AbstractEntity> extends IGeneralBizQueryDao<PO> {

	
	/**
	 * 获得分页的记录集合对象
	 * @param classId 分类id
	 * @param queryOption 查询条件
	 * @param pageNo 当前页值
	 * @param pageSize 每页显示多少页
	 * @return 满足分页条件的集合对象
	 */
    List<PO> findListByPageWithCondition(String classId, QueryOption queryOption, int pageNo, int pageSize);
    
    /**
     * Takes the same paging arguments as findListByPageWithCondition, plus a FindOption. The Biz
     * variants lead with classId where IGeneralOrgQueryDao leads with userId.
     */
    List<PO> findListByPageWithConditionOption(String classId, QueryOption queryOption, int pageNo, int pageSize, FindOption findOption);
    
    /**
     * 
     * <li>说明：查询相应的属性名值的集合列表
     * @param userId 用户id
     * @param typeId 实体类型吗
     * @param propertyName 属性名称
     * @param condition 过滤条件
     * @param resultType 返回集合列表类型
     * @param pageNo 当前页数
     * @param pageSize 页大小
     * @param option 查询参数
     * @return
     * List<T>
     */
    <T> List<T> findPropertyByKey(String userId,String typeId,String propertyName,Map<String,Object> condition,Class<T> resultType,int pageNo,int pageSize,FindOption option);
    
    /**
     * Takes the filter as a plain map instead of a QueryOption. findCountByCondition takes the
     * same classId and map, so one filter serves both a page and its total.
     */
    List<PO> findListByFilter(String classId, Map<String, Object> queryParams, int pageNo,
            int pageSize);
    
    /**
     * 根据条件查询总数
     * @param classId
     * @param queryParams
     * @return
     * int
     */
    int findCountByCondition(String classId, Map<String, Object> queryParams);
    

}
