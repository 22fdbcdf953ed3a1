/*
 * Exposes the dynamic-entity query operations through a context object that forwards each call,
 * unchanged, to an injected query role of type R. The only state is that role reference. Every
 * method reads the role through the getter and hands back exactly what the role returns, including
 * null results and thrown exceptions. The role must be set with setGeneralDynamicQueryRole before
 * any find method runs; otherwise the getter yields null and the delegating call fails with a
 * NullPointerException.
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

/**
 * @ClassName GeneralDynamicQueryContext
 * @Description 动态实体查询上下文基类
 */
public class GeneralDynamicQueryContext<VO extends DynamicValueObject & IEntityValueObject, R extends IGeneralDynamicQueryRole<VO>>
		implements IGeneralDynamicQueryContext<VO> {

	/**
	 * Sole collaborator: assigned only through the setter and read again on every query call, so
	 * replacing it affects all later queries.
	 */
	private R generalDynamicQueryRole;

	public void setGeneralDynamicQueryRole(R generalDynamicQueryRole) {
		this.generalDynamicQueryRole = generalDynamicQueryRole;
	}

	public R getGeneralDynamicQueryRole() {
		return this.generalDynamicQueryRole;
	}

	public VO find(IEcpDataContext context, String classId, String typeId, Serializable primaryKey) {
		return getGeneralDynamicQueryRole().find(context, classId, typeId, primaryKey);
	}

	/**
	 * page and pageSize pass through untouched; whether paging starts at zero or one is decided by
	 * the role.
	 */
	public List<VO> findByExample(IEcpDataContext context, String classId, String typeId, VO example, int page, int pageSize) {
		return getGeneralDynamicQueryRole().findByExample(context, classId, typeId, example, page, pageSize);
	}

	public VO findByKey(IEcpDataContext context, String classId, String typeId, VO keyVO) {
		return getGeneralDynamicQueryRole().findByKey(context, classId, typeId, keyVO);
	}

	/**
	 * option is forwarded as given; whether it changes the result depends entirely on the role
	 * implementation.
	 */
	public ComplexValueObject<VO> findWithOption(IEcpDataContext context, String classId, String typeId, Serializable key, FindOption option) {
		return getGeneralDynamicQueryRole().findWithOption(context, classId, typeId, key, option);
	}

	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, String classId, String typeId, VO example, int page,
			int pageSize, FindOption option) {
		return getGeneralDynamicQueryRole().findByExampleWithOption( context, classId, typeId, example, page, pageSize, option);
	}
	
	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, String classId, String typeId, VO keyVO, FindOption option) {
		return getGeneralDynamicQueryRole().findByKeyWithOption(context, classId, typeId, keyVO, option);
	}
	
	/**
	 * The ItemCondition list is not inspected here; turning it into a query is left to the role.
	 */
	public List<VO> findListByPageWithCondition(IEcpDataContext context, String classId, String typeId, List<ItemCondition> conditions, int pageIndex, int pageSize) {
		return getGeneralDynamicQueryRole().findListByPageWithCondition(context, classId, typeId, conditions, pageIndex, pageSize);
	}
	
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, String classId, String typeId,
			List<ItemCondition> conditions, int pageIndex, int pageSize, FindOption option) {
		return getGeneralDynamicQueryRole().findListByPageWithConditionOption(context, classId, typeId, conditions, pageIndex, pageSize, option);
	}
	
	/**
	 * A null or empty idList is still delegated; the role decides what comes back in that case.
	 */
	public List<DisplayModel> findDisplayModel(IEcpDataContext context, String classId, String typeId, List<Serializable> idList) {
		return getGeneralDynamicQueryRole().findDisplayModel(context, classId, typeId, idList);
	}

	/**
	 * filters may be null or empty; the count is computed by the role and returned as is.
	 */
	public int findNumberByFilter(IEcpDataContext context, String classId, String typeId, Map<String, Object> filters) {
		return getGeneralDynamicQueryRole().findNumberByFilter(context, classId, typeId, filters);
	}
}
