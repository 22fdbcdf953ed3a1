/*
 * Variant of EcpDataContext whose fields and extra setters use the concrete LoginContext and
 * BusinessContext classes, with the same on-demand blank business context.
 */
package com.syrotro.ecp.core.framework.internal.context;

import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;

public class NEcpDataContext implements IEcpDataContext {
	private static final long serialVersionUID = 1L;
	private LoginContext loginContext;
	private BusinessContext businessContext;
	public ILoginContext getLoginContext() {
		return loginContext;
	}

	public void setLoginContext(LoginContext loginContext) {
		this.loginContext = loginContext;		
	}


	public IBusinessContext getBusinessContext() {
		if(loginContext!= null && this.businessContext == null){
			this.businessContext = new BusinessContext();
		}
		return businessContext;
	}

	public void setBusinessContext(BusinessContext businessContext) {
		this.businessContext = businessContext;
	}
	
	/**
	 * Overloads are chosen by static type. A call through IEcpDataContext, or with an
	 * IBusinessContext-typed argument, lands here, while only a BusinessContext-typed argument
	 * reaches the storing setter above.
	 */
	@Override
	public void setBusinessContext(IBusinessContext businessContext) {
		// 不做处理
	}
	
}
