/*
 * Forwards each create, update, delete, save and find-or-new call unchanged to the IGeneralBizRole
 * injected through setGeneralBizRole, and returns whatever the role returns. The role must be set
 * before any operation, because each method dereferences the field directly and a missing role
 * raises a NullPointerException.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 
 *  业务领域上下文
 * <p>
 */
public class GeneralBizContext<VO extends AbstractValueObject, R extends IGeneralBizRole<VO>> implements IGeneralBizContext<VO> {

	/**
	 * Target of all delegation; null until setGeneralBizRole runs.
	 */
	private R generalBizRole;
	
	public void setGeneralBizRole(R generalBizRole) {
		this.generalBizRole = generalBizRole;
	}
	
	public R getGeneralBizRole(){
		return this.generalBizRole;
	}

	public void add(IEcpDataContext context, VO model) {
		 this.getGeneralBizRole().add(context, model);
	}

	public void addList(IEcpDataContext context, List<VO> modelList) {
		this.getGeneralBizRole().addList(context, modelList);
	}

	public int update(IEcpDataContext context, VO model) {
		return this.getGeneralBizRole().update(context, model);
	}

	public int updateList(IEcpDataContext context, List<VO> modeList) {
		return this.getGeneralBizRole().updateList(context, modeList);
	}

	public int delete(IEcpDataContext context, VO model) {
		return this.getGeneralBizRole().delete(context, model);
	}

	/**
	 * Deletes by key alone; the context adds no lookup of its own before passing the key on.
	 */
	@Override
	public int deleteByKey(IEcpDataContext context, Serializable key) {
		return this.getGeneralBizRole().deleteByKey(context, key);
	}
	
	public int deleteList(IEcpDataContext context, List<VO> modelList) {
		return this.getGeneralBizRole().deleteList(context, modelList);
	}

	public void save(IEcpDataContext context, VO model) {
		this.getGeneralBizRole().save(context, model);
	}

	public void saveList(IEcpDataContext context, List<VO> modelList) {
		this.getGeneralBizRole().saveList(context, modelList);
	}

	@Override
	public VO findOrNew(IEcpDataContext context, Serializable key){
		// The role's result is cast to VO to match this context's type parameter.
		return (VO)this.getGeneralBizRole().findOrNew(context, key);
	}
	
	@Override
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, Serializable key, FindOption option){
		return this.getGeneralBizRole().findOrNewWithOption(context, key, option);
	}
}
