package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.service.entity.DynamicEntity;

import java.util.List;
import java.util.Map;

/**
 * Unlike the other Org DAOs here, this interface extends nothing, so it declares only these three
 * queries. Each one takes classId first, not userId.
 */
public interface IGeneralOrgBizDynamicQueryDao<PO extends DynamicEntity> {
	

	/**
	 * 
	 * <li>说明：通过参数classId和typeId以及conditionText和分页参数来获取实体对象集合
	 * @param classId 分类id
	 * @param typeId 实体id
	 * @param conditionText 查询条件Text
	 * @param pageNo 当前页值
	 * @param pageSize 每页显示多少页
	 * @return
	 */
	public List<PO> findListByPageWithCondition(String classId, String typeId, String conditionText , int pageNo, int pageSize);
	
	/**
	 * 
	 * <li>说明：列表展示动态实体列表
	 * @param classId 分类id
	 * @param typeId 实体id
	 * @param conditionText 查询条件
	 * @param pageNo 当前页值
	 * @param pageSize 每页显示多少页
	 * @param findOption 查询选项
	 * @return
	 */
	public List<PO> findListByPageWithConditionOption(String classId, String typeId, String conditionText , int pageNo, int pageSize, FindOption findOption);
	
	/**
	 * Returns an int for the rows of typeId within classId that match filterMap.
	 */
	public int findNumberByFilter(String classId, String typeId, Map<String,Object> filterMap);
}
