/*
 * Passes each dynamic-model entity operation straight to the IGeneralBizDynamicRole set through
 * setGeneralBizDynamicRole, adding no logic of its own. Key-based deletes and lookups take a
 * classId and typeId alongside the key and pass all three through unchanged. Update and delete
 * return nothing here instead of a count. The role must be set before any call, because every
 * method dereferences it without a null check.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDynamicModel;
import com.syrotro.ecp.core.framework.model.IEntityValueObject;

import java.io.Serializable;
import java.util.List;

/**
 * 实体模型领域角色上下文(动态模型)
 * @param <VO>
 * @param <R>
 */
public class GeneralBizDynamicContext<VO extends IDynamicModel&IEntityValueObject,R extends IGeneralBizDynamicRole<VO>> implements
		IGeneralBizDynamicContext<VO> {

	/**
	 * Delegation target; null until the setter runs, after which every method uses it.
	 */
	private R generalBizDynamicRole;

	public void setGeneralBizDynamicRole(R generalBizDynamicRole) {
		this.generalBizDynamicRole = generalBizDynamicRole;
	}

	public R getGeneralBizDynamicRole() {
		return this.generalBizDynamicRole;
	}

	@Override
	public void add(IEcpDataContext context, VO dynamicEntity) {
		this.getGeneralBizDynamicRole().add(context, dynamicEntity);
	}

	@Override
	public void addList(IEcpDataContext context, List<VO> dynamicEntities) {
		this.getGeneralBizDynamicRole().addList(context, dynamicEntities);
	}

	@Override
	public void update(IEcpDataContext context, VO dynamicEntity) {
		this.getGeneralBizDynamicRole().update(context, dynamicEntity);
	}

	@Override
	public void updateList(IEcpDataContext context, List<VO> dynamicEntities) {
		this.getGeneralBizDynamicRole().updateList(context, dynamicEntities);
	}

	@Override
	public void delete(IEcpDataContext context, VO dynamicEntity) {
		this.getGeneralBizDynamicRole().delete(context, dynamicEntity);
	}

	@Override
	public void deleteList(IEcpDataContext context, List<VO> dynamicEntities) {
		this.getGeneralBizDynamicRole().deleteList(context, dynamicEntities);
	}

	/**
	 * Only this method and the find-or-new pair identify the entity by classId, typeId and key
	 * instead of by an instance.
	 */
	@Override
	public void deleteByKey(IEcpDataContext context, String classId,
			String typeId, Serializable primaryKey) {
		this.getGeneralBizDynamicRole().deleteByKey(context, classId, typeId, primaryKey);
	}
	
	@Override
	public void save(IEcpDataContext context, VO dynamicEntity) {
		this.getGeneralBizDynamicRole().save(context, dynamicEntity);
	}

	@Override
	public void saveList(IEcpDataContext context, List<VO> dynamicEntities) {
		this.getGeneralBizDynamicRole().saveList(context, dynamicEntities);
	}

	@Override
	public VO findOrNew(IEcpDataContext context, String classId,
			String typeId, Serializable key) {
		return this.getGeneralBizDynamicRole().findOrNew(context, classId, typeId, key);
	}

	@Override
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, String classId,
			String typeId, Serializable key, FindOption option) {
		// The FindOption is forwarded untouched together with the same three identifiers.
		return this.getGeneralBizDynamicRole().findOrNewWithOption(context, classId, typeId, key, option);
	}

}
