/*
 * Base for business actions, holding the business object they act on.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.model.IBusinessObject;

/**
 * 业务操作基类，持有所操作的业务对象
 *
 */
public abstract class AbstractBusinessAction<BO extends IBusinessObject> implements IBusinessAction{
	
	/**
	 * Protected, so subclasses read it directly.
	 */
	protected BO bo;

	public AbstractBusinessAction(BO newBo){
		this.bo = newBo;
	}
}
