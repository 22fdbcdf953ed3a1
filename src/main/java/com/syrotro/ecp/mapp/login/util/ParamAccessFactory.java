/*
 * Fetches the ISystemParamConfigContext Spring bean through OSGiUtil by its interface name. Each
 * INSTANCE call creates a new factory, so the bean is looked up again on every call.
 */
package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.mapp.login.service.context.ISystemParamConfigContext;
import com.syrotro.ecp.service.tool.OSGiUtil;

public class ParamAccessFactory {
	
	private ISystemParamConfigContext context;
	
	private ParamAccessFactory(){
		
	}
	
	public static ISystemParamConfigContext INSTANCE(){
		return new ParamAccessFactory().getParamInstance();
	}
	
	private ISystemParamConfigContext getParamInstance(){
		if(this.context == null){
			context = (ISystemParamConfigContext) OSGiUtil.getSpringBean(
					"ISystemParamConfigContext");
		}
		return context;
	}
}
