/*
 * Picks the child data source whose key equals the current tenant id. The id is taken from the
 * token first and from the login context second. With no tenant id the selector returns null, and
 * an unknown id returns null after a warning.
 */
package com.syrotro.ecp.core.service.datasource.ext;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.web.login.LoginContextHolder;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceInfo;
import com.syrotro.ecp.framework.jpa.extds.IExtDataSourceSelector;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

public class TenantDataSourceSelector implements IExtDataSourceSelector {
	private static final IEcpLog LOG = EcpLogFactory.getLog(TenantDataSourceSelector.class);
	
    private TenantDataSourceProvider dsProvider;

    public TenantDataSourceSelector(TenantDataSourceProvider provider) {
        this.dsProvider = provider;
    }
    
    @Override
    public ExtDataSourceInfo select(ExtDataSourceInfo parent) {
        // The token's tenant id wins, and the login context is read only when the token has none.
        String tenantId = TokenHolder.INSTANCE.getTenantId();
        if(tenantId == null) {
        	ILoginContext loginContext = LoginContextHolder.INSTANCE.getLoginContext();
        	if(loginContext != null) {
        		tenantId = loginContext.getTenantId();
        	}
        }
        if(tenantId == null) {
        	return null;
        }
        
        ExtDataSourceInfo extDataSourceInfo = parent.getChildDataSources().get(tenantId);
        if(extDataSourceInfo == null) {
        	LOG.warn("未能根据上下文获取租户数据源:" + tenantId);
        } else {
        	// Info logging also requires the provider's necp.ext-datasource.log switch.
        	if(dsProvider.isLog() && LOG.isInfoEnabled()) {
        		LOG.info("use tenant " + tenantId + " datasource:" + extDataSourceInfo);
        	}
        }
    	return extDataSourceInfo;
    }

}
