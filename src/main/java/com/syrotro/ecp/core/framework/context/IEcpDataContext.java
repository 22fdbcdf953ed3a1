/*
 * Data context pairing a login context with a replaceable business context; Serializable and
 * Cloneable.
 */
package com.syrotro.ecp.core.framework.context;

import java.io.Serializable;

public interface IEcpDataContext extends Serializable,Cloneable{

	/**
	 * 获取当前登录上下文
	 */
	ILoginContext getLoginContext();
	
	/**
	 * 获取当前业务上下文
	 */
	IBusinessContext getBusinessContext();
	
	void setBusinessContext(IBusinessContext businessContext);
}
