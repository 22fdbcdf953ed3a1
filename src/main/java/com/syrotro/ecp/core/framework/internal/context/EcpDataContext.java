/*
 * Pairs a login context with a business context, and the context service returns it per token. The
 * business half is created on demand once a login context exists, and clone copies both halves.
 */
package com.syrotro.ecp.core.framework.internal.context;

import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.ILoginContext;

public class EcpDataContext implements IEcpDataContext {
	private static final long serialVersionUID = 1L;
	private ILoginContext loginContext;
	private IBusinessContext businessContext;
	public ILoginContext getLoginContext() {
		return loginContext;
	}

	public void setLoginContext(ILoginContext loginContext) {
		this.loginContext = loginContext;		
	}


	public IBusinessContext getBusinessContext() {
		// Returns null when neither half is set; once a login context exists, a blank
		// BusinessContext is created and kept.
		if(loginContext!= null && this.businessContext == null){
			this.businessContext = new BusinessContext();
		}
		return businessContext;
	}

	public void setBusinessContext(IBusinessContext businessContext) {
		this.businessContext = businessContext;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		EcpDataContext o =  (EcpDataContext)super.clone();
		// The casts require the concrete LoginContext and BusinessContext classes, and any other
		// implementation throws ClassCastException. Each half is a shallow field copy.
		if(this.loginContext != null){
			o.loginContext =(ILoginContext)((LoginContext)this.loginContext ).clone();
		}
		if(this.businessContext!=null){
			o.businessContext =(IBusinessContext)((BusinessContext)this.businessContext).clone();
		}

		return o;
	}	
	
}
