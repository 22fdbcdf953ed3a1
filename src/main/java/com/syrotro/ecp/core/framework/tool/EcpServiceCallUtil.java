/*
 * Runs work under a given data context. Each execute call binds the context through the registered
 * IEcpDataContextService, then runs either a callback or a method found by name on a service
 * looked up by interface name. The context is cleared in finally, so it is removed even when the
 * work throws.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContextService;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContext;
import com.syrotro.ecp.core.framework.service.IEcpServiceCallback;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;

/**
 * <p>Title:ECP服务调用工具</p>
 * <p>Description: ECP服务调用工具</p>
 */
public final class EcpServiceCallUtil {
	
	private EcpServiceCallUtil(){
		
	}

	public static EcpDataContext createEcpDataContext(){
		return new EcpDataContext();
	}
	
	public static Object execute(IEcpDataContext dataContext, IEcpServiceCallback callback){
		IEcpDataContextService ecpDataContextService = OSGiUtil.getService(IEcpDataContextService.class);
		// A fresh token is created for every call.
		ecpDataContextService.setCurrentDataContext(ecpDataContextService.createToken(), dataContext);
		try{
			return callback.execute(dataContext); 
		}finally{
			ecpDataContextService.clearCurrentDataContext();
		}
	}

	public static Object execute(IEcpDataContext dataContext, String interfaceName,String methodName, Object[] args){
		// The target service is looked up before the context is set, so if this lookup throws,
		// there is no context to clear.
		Object service = OSGiUtil.getService(interfaceName);
		IEcpDataContextService ecpDataContextService = OSGiUtil.getService(IEcpDataContextService.class);
		ecpDataContextService.setCurrentDataContext(ecpDataContextService.createToken(), dataContext);
		try{
			// The method is found by name and invoked with args; its return value becomes the
			// result of execute.
			return ClassUtil.callMethod(service, methodName, args); 
		}finally{
			ecpDataContextService.clearCurrentDataContext();
		}
	}
}
