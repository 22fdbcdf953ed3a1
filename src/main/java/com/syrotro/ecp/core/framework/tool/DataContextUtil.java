/*
 * Static helpers that get, set, build and convert the per-call data context, which pairs a login
 * context with a business context. Every current-context read, write and clear goes through one
 * shared EcpDataContextService, and reads fall back to a lookup by the TokenHolder token when the
 * current context has no login context. Two converters map to and from the simpler DataContext,
 * keeping only user, unit and scene ids.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.context.DataContext;
import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContextService;
import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.internal.context.BusinessContext;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContext;
import com.syrotro.ecp.core.framework.internal.context.EcpDataContextService;
import com.syrotro.ecp.core.framework.internal.context.LoginContext;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Locale;

/**
 * 数据上下文工具类
 */
public class DataContextUtil implements IEcpToolLogic {
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(DataContextUtil.class);
	
	/**
	 * The property is read on each call and defaults to "true", so logging stays on unless the
	 * property holds anything other than exactly "true"; "false" and "TRUE" both turn it off.
	 */
	private static boolean isLogDatacontext() {
		return "true".equals(System.getProperty("loged.datacontext",
				"true"));
	}

    /**
     * One static service instance is shared by every caller, so all reads, writes and clears see
     * the same current-context state.
     */
    private static IEcpDataContextService ecpDataContextService = new EcpDataContextService();
	public static IEcpDataContextService getEcpDataContextService(){
		return ecpDataContextService;
	}
	
	/** 调用端用后即弃，被调用端不要再用 */
	   @Deprecated
	    public static final IEcpDataContext getCurrentServiceDataContext() {
		return getEcpDataContextService().getCurrentDataContext();
	}
   /** 调用端用后即弃，被调用端不要再用 */
	@Deprecated
	public static final IEcpDataContext getCurrentDataContext() {
		// The token lookup runs when there is no current context or it lacks a login context, and
		// its result is returned as is, replacing the incomplete one.
		IEcpDataContext dataContext = getEcpDataContextService().getCurrentDataContext();
		if (dataContext == null || dataContext.getLoginContext() == null) {
			final String token = TokenHolder.INSTANCE.getToken();
			dataContext = getEcpDataContextService().findDataContext(token);
		}
		return dataContext;
	}
	
	@Deprecated    
	public static final ILoginContext getCurrentLoginContext() {
		IEcpDataContext dataContext = getCurrentDataContext();
		if (dataContext == null) {
			return null;
		}
		return dataContext.getLoginContext();
	}
	
	  /**
     * 设置数据上下文，包括SesionDataContext，ServiceDataContext，WebDataContext。被调用端用
     * 
     * @param dataContext
     */
    public static final void setCurrentDataContext(IEcpDataContext dataContext) {
        getEcpDataContextService().setCurrentDataContext(null, dataContext);
    }

    /**
     * 用登录信息配置一个数据上下文，包括SesionDataContext，ServiceDataContext。被调用端用。
     * @param loginContext
     */
    public static final void setCurrentDataContext(ILoginContext loginContext) {
        // Builds a fresh business context from the login fields, then a data context linking both,
        // so each call installs new objects.
        getEcpDataContextService().setCurrentDataContext(null, createDataContext(loginContext, createBusinessContext(loginContext)));
    }

    /**
     * 清除上下文
     */
    public static final void clearCurrentDataContext() {
        getEcpDataContextService().clearCurrentDataContext();
    }
    /**
     * 获取当前数据上下文
     * @return
     */
	public static final IEcpDataContext getDataContext() {
		// Same fallback as getCurrentDataContext, plus an info log of the restored login context
		// when the lookup finds one and isLogDatacontext allows it.
		IEcpDataContext dataContext = getEcpDataContextService().getCurrentDataContext();
		if (dataContext == null || dataContext.getLoginContext() == null) {
			final String token = TokenHolder.INSTANCE.getToken();
			dataContext = getEcpDataContextService().findDataContext(token);
			if (dataContext != null && isLogDatacontext()) {
				LOG.info("序列化后的loginContext是：" + dataContext.getLoginContext());
			}
		}
		return dataContext;
	}
	  /**
     * 以当前登录信息创建新的数据上下文
     * @return
     */
	public static final IEcpDataContext newEcpDataContext() {
        final EcpDataContext dataContext = new EcpDataContext();
        // The login context may be null here, and no business context is set on the new object.
        dataContext.setLoginContext(getCurrentLoginContext());
        return dataContext;
    }
    
    /** 创建登录信息 */
    public static final ILoginContext createLoginContext(String userId, String userName, String orgId,
            String orgName) {
        final LoginContext context = new LoginContext();
        context.setUserId(userId);
        context.setUserName(userName);
        context.setUserDisplayName(userName);
        context.setLoginOrgId(orgId);
        context.setLoginOrgName(orgName);
        context.setTokenId("00000000000000000000000000000000");
        context.setLoginDate(new EcpDate());
        // The owner app id is read from the application config on every call, so EcpService's
        // config service must be available.
        context.setOwnerAppId(EcpService.getConfigService().getApplicationConfig().getAppId());
        return context;
    }
    
    public static final ILoginContext createLoginContextWithLocale(String userId, String userName, String orgId, String orgName, Locale locale) {
        // The cast holds because createLoginContext always builds a LoginContext; locale must not
        // be null, since toString is called on it.
        final LoginContext context = (LoginContext) createLoginContext(userId, userName, orgId, orgName);
        context.setLocale(locale);
        context.setLocaleStr(locale.toString());
        return context;
    }
    
    /**
     * 创建数据上下文
     * @param loginContext 登录信息
     * @param bussinessContext 业务信息
     * @return
     */
    public static final IEcpDataContext createDataContext(ILoginContext loginContext,
            IBusinessContext bussinessContext) {
        final EcpDataContext dataContext = new EcpDataContext();
        dataContext.setLoginContext(loginContext);
        dataContext.setBusinessContext(bussinessContext);
        // Only the BusinessContext implementation gets a back-reference to its owning data
        // context; a null business context is stored as null.
        if (bussinessContext instanceof BusinessContext) {
            ((BusinessContext) bussinessContext).setOwnerContext(dataContext);
        }

        return dataContext;
    }
    
    public static final IBusinessContext createBusinessContext() {
        return new BusinessContext();
    }

    public static final IBusinessContext createBusinessContext(ILoginContext loginContext) {
        final IBusinessContext bizContext = new BusinessContext();
        // With a null login context the business context comes back with no user or org fields
        // set.
        if (loginContext != null) {
            bizContext.setUserId(loginContext.getUserId());
            bizContext.setUserName(loginContext.getUserName());
            bizContext.setUserDisplayName(loginContext.getUserDisplayName());
            bizContext.setOrgId(loginContext.getLoginOrgId());
            bizContext.setOrgName(loginContext.getLoginOrgName());
        }
        return bizContext;
    }

    /**
     * 将IEcpDataContext转换为DataContext
     * @param ecpDataContext
     * @return
     */
    public static final DataContext convertDataContext(final IEcpDataContext ecpDataContext) {
        DataContext dataContext = new DataContext();
        
        // A null input or a missing business context yields an empty DataContext, not null.
        if(null != ecpDataContext && null != ecpDataContext.getBusinessContext()){
            final String userId = ecpDataContext.getBusinessContext().getUserId();
            // Only numeric user ids are converted: "1024" becomes user code 1024, while "u1"
            // leaves the user code unset.
            if (StringUtil.isNumeric(userId)) {
                dataContext.setUserCode(Integer.parseInt(userId));
            }
            dataContext.setUnitCode(ecpDataContext.getBusinessContext().getOrgId());
            
            dataContext.setScenceId(ecpDataContext.getBusinessContext().getScenceId());
        }
        
        return dataContext;
    }
    
    /**
     * 将DataContext转换为IEcpDataContext
     * @param dataContext
     * @return
     */
    public static IEcpDataContext convertEcpDataContext(final DataContext dataContext) {
    	EcpDataContext ecpDataContext = null;
        if (null != dataContext) {
            ecpDataContext = new EcpDataContext();

            // The user code becomes the user id as a string, so 1024 becomes "1024"; names are set
            // empty, so a round trip keeps only user, unit and scene ids.
            ecpDataContext.setLoginContext(createLoginContext(String.valueOf(dataContext.getUserCode()), "" , dataContext.getUnitCode(), ""));
            // Deriving the business context from the new login context keeps its user and org ids
            // equal to the login ones.
            ecpDataContext.setBusinessContext(createBusinessContext(ecpDataContext.getLoginContext()));
            ecpDataContext.getBusinessContext().setScenceId(dataContext.getScenceId());
        }
        return ecpDataContext;
    }

    /**
     * 根据当前调用token处理反序列化后的dataContext对象
     *
     */
    public static IEcpDataContext processDataContext(final IEcpDataContext dataContext, String token) {
    	// getDataContext may itself use the token lookup; if it still finds no login context, the
    	// incoming context is returned unchanged.
    	IEcpDataContext curDataContext = getDataContext();
    	if (curDataContext == null || curDataContext.getLoginContext() == null) {
    		return dataContext;
    	}
    	// The incoming context must be an EcpDataContext, or this cast throws ClassCastException.
    	EcpDataContext oriDataContext = (EcpDataContext)dataContext;
    	LOG.info("curDataContext  userid="+curDataContext.getLoginContext().getUserId());
    	if (oriDataContext.getLoginContext() != null) {
    		LOG.info("oriDataContext  userid="+oriDataContext.getLoginContext().getUserId());
    	}
    	// Only the login context is swapped for the current caller's; the incoming business
    	// context and other content are kept.
    	oriDataContext.setLoginContext(curDataContext.getLoginContext());
    	return oriDataContext;
    }
}
