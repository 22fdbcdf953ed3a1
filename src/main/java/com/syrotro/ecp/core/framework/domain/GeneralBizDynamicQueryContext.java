/*
 * Query context that holds one IGeneralBizDynamicQueryRole and forwards every query method to it
 * with the same arguments, returning the role's result unchanged. The role has to be set through
 * setGeneralBizDynamicQueryRole before any query; until then the getter returns null and each call
 * throws NullPointerException. The type parameters bind the value object type VO to the role, so
 * the role's results need no casts here.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.DynamicValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IEntityValueObject;
import com.syrotro.ecp.core.framework.model.ItemCondition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GeneralBizDynamicQueryContext<
										VO extends DynamicValueObject & IEntityValueObject,
										R extends IGeneralBizDynamicQueryRole<VO>>
												implements IGeneralBizDynamicQueryContext<VO> {

	/**
	 * The single collaborator. No default is created, and the setter may replace it at any time;
	 * later calls then go to the new role.
	 */
	private R generalBizDynamicQueryRole;
	public void setGeneralBizDynamicQueryRole(R newgeneralBizDynamicQueryRole) {
		this.generalBizDynamicQueryRole = newgeneralBizDynamicQueryRole;
	}
	public R getGeneralBizDynamicQueryRole() {
		return generalBizDynamicQueryRole;
	}
	/**
	 * classId and typeId are passed through untouched; this class does not interpret them.
	 */
	@Override
	public VO find(IEcpDataContext context, String classId, String typeId, Serializable primaryKey) {
		return this.getGeneralBizDynamicQueryRole().find(context, classId, typeId, primaryKey);
	}
	@Override
	public List<VO> findByExample(IEcpDataContext context, String classId, String typeId, VO example, int page, int pageSize) {
		return this.getGeneralBizDynamicQueryRole().findByExample(context, classId, typeId, example, page, pageSize);
	}
	@Override
	public VO findByKey(IEcpDataContext context, String classId, String typeId, VO keyVO) {
		return this.getGeneralBizDynamicQueryRole().findByKey(context, classId, typeId, keyVO);
	}
	@Override
	public ComplexValueObject<VO> findWithOption(IEcpDataContext context, String classId, String typeId, Serializable key,
			FindOption option) {
		return this.getGeneralBizDynamicQueryRole().findWithOption(context, classId, typeId, key, option);
	}
	@Override
	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, String classId, String typeId,
			VO example, int page, int pageSize, FindOption option) {
		return this.getGeneralBizDynamicQueryRole().findByExampleWithOption(context, classId, typeId, example, page, pageSize, option);
	}
	@Override
	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, String classId, String typeId, VO keyVO,
			FindOption option) {
		return this.getGeneralBizDynamicQueryRole().findByKeyWithOption(context, classId, typeId, keyVO,option);
	}
	/**
	 * Page index and size go straight to the role, so paging conventions are whatever the role
	 * implements.
	 */
	@Override
	public List<VO> findListByPageWithCondition(IEcpDataContext context, String classId, String typeId, List<ItemCondition> conditions, int pageIndex,
			int pageSize) {
		return this.getGeneralBizDynamicQueryRole().findListByPageWithCondition(context, classId, typeId, conditions, pageIndex, pageSize);
	}
	@Override
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, String classId, String typeId,
			List<ItemCondition> conditions, int pageIndex, int pageSize, FindOption option) {
		return this.getGeneralBizDynamicQueryRole().findListByPageWithConditionOption(context, classId, typeId, conditions, pageIndex, pageSize, option);
	}
	@Override
	public List<DisplayModel> findDisplayModel(IEcpDataContext context, String classId, String typeId, List<Serializable> idList) {
		
		return this.getGeneralBizDynamicQueryRole().findDisplayModel(context, classId, typeId, idList);
	}
	/**
	 * The filter map is passed by reference, so any change the role makes to it is visible to the
	 * caller.
	 */
	@Override
	public int findNumberByFilter(IEcpDataContext ctx, String classId, String typeId, Map<String, Object> filters) {
		return this.getGeneralBizDynamicQueryRole().findNumberByFilter(ctx, classId, typeId, filters);
	}

}
