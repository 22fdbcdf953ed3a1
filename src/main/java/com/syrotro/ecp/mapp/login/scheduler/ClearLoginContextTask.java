/*
 * Asks the remote clearTimeoutLoginContext endpoint for expired login sessions, returned as
 * LoginContext objects, and drops each one locally. The job takes no input from its argument and
 * returns nothing; any exception is logged instead of thrown.
 */
package com.syrotro.ecp.mapp.login.scheduler;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.mapp.login.util.LoginContextUtil;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.necp.core.service.mapp.MappService;

import java.util.List;

public class ClearLoginContextTask {
	private static IEcpLog log = EcpLogFactory.getLog(ClearLoginContextTask.class);
	@SuppressWarnings("unchecked")
	public void excute(Object jobExecutionContext) {
		//获取过期用户会话，并清除
		String url = "/necp/mapp/4a/necp/login/clearTimeoutLoginContext";
		
		try {
			if(log.isDebugEnabled()) {
				log.debug("调用ClearLoginContextTask清理过期会话。");
			}
			List<LoginContext> loginContexts = MappService.INSTANCE.doPostReturnList(url, null, LoginContext.class);
			if(log.isDebugEnabled()) {
				log.debug("查找过期会话总数：" + loginContexts.size());
			}
			for(ILoginContext loginContext : loginContexts) {
				String tokenId = loginContext.getTokenId();
				// Each expired entry is removed twice, once keyed by its token ID and once by its
				// user name.
				LoginContextUtil.removeLoginContext(tokenId);
				LoginContextUtil.removeLoginUserContext(loginContext.getUserName());
			}
		} catch (Exception e) {
			// Errors are swallowed here, so a failure part-way through the loop leaves the
			// remaining entries in place until excute is called again.
			log.error(e);
		}
		
	}
}
