/*
 * A business action that adds no behaviour of its own and only passes the business object to its
 * base class.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.service.model.IBusinessObject;

public class EmptyBusinessAction<BO extends IBusinessObject> extends AbstractBusinessAction<BO> implements
		IBusinessAction {

	public EmptyBusinessAction(BO newBo) {
		super(newBo);
	}

}
