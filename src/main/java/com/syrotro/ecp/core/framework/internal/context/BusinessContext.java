/*
 * Holds the business side of a request: user, organization, business date and scene, plus plain
 * fields such as domain, scene id and secret level. The user and organization getters and
 * getBusinessDate fall back to login data when their own field is unset. They look first at the
 * owning IEcpDataContext's login context and then at the thread's current login context through
 * DataContextUtil. EcpDataContext creates instances on demand and clones them when it is cloned
 * itself.
 */
package com.syrotro.ecp.core.framework.internal.context;

import com.syrotro.ecp.core.framework.context.IBusinessContext;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.tool.DataContextUtil;
import com.syrotro.ecp.core.framework.tool.OrgUtil;
import com.syrotro.ecp.service.date.EcpDate;

import org.apache.commons.lang.StringUtils;

public class BusinessContext implements IBusinessContext {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userDisplayName;
	private String orgId;
	private String orgName;
	private EcpDate businessDate;
	private String businessDomain;
	private String scenceId;
    private String secretLevel;
	
	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getScenceId() {
		return scenceId;
	}

	public void setScenceId(String scenceId) {
		this.scenceId = scenceId;
	}

	private String businessId;
	
	/**
	 * This order is shared by the other fallback getters. A non-empty own value wins; otherwise
	 * the owner's login org is used, otherwise the thread's current login org. With neither login
	 * context, the stored null or empty value comes back. The fallback is read on every call and
	 * is never written into the field.
	 */
	public String getOrgId() {
		if(StringUtils.isEmpty(orgId)){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getLoginOrgId();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getLoginOrgId();
			}
		}
		return orgId;
	}

	public void setOrgId(String orgId) {
        // Stores the result of OrgUtil.INSTANCE.dwdhToOrgId rather than the argument, so getOrgId
        // may not return the exact string passed in.
        this.orgId = OrgUtil.INSTANCE.dwdhToOrgId(orgId);
	}

	public String getOrgName() {
		if(StringUtils.isEmpty(orgName)){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getLoginOrgName();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getLoginOrgName();
			}
		}
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public EcpDate getBusinessDate() {
		// Tests only for null rather than emptiness, then follows the same order as getOrgId using
		// the login date.
		if(businessDate == null){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getLoginDate();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getLoginDate();
			}
		}
		return businessDate;
	}

	public void setBusinessDate(EcpDate businessDate) {
		this.businessDate = businessDate;
	}

	public String getBusinessDomain() {
		return businessDomain;
	}

	public void setBusinessDomain(String businessDomain) {
		this.businessDomain = businessDomain;
	}

	
	public String getUserId() {
		// An empty string counts as unset, so setUserId("") does not hide the login context's user
		// id.
		if(StringUtils.isEmpty(userId)){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getUserId();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getUserId();
			}
		}
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		if(StringUtils.isEmpty(userName)){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getUserName();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getUserName();
			}
		}
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	
	
	public String getUserDisplayName() {
		if(StringUtils.isEmpty(userDisplayName)){
			if(ownerContext != null && ownerContext.getLoginContext() != null){
				return ownerContext.getLoginContext().getUserDisplayName();
			}
			else if(DataContextUtil.getCurrentLoginContext() != null){
				return DataContextUtil.getCurrentLoginContext().getUserDisplayName();
			}
		}
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	private BusinessScene businessScene;
	/**
	 * Marked transient, so a serialized copy loses its owner and can then fall back only to the
	 * thread's current login context. EcpDataContext never sets this when it creates or clones a
	 * BusinessContext, so those instances rely on the thread fallback as well.
	 */
	private transient IEcpDataContext ownerContext;
	public IEcpDataContext getOwnerContext(){
		return this.ownerContext;
	}
	
	public void setOwnerContext(IEcpDataContext dataContext) {
		this.ownerContext = dataContext;
	}

	public BusinessScene getBusinessScene() {
		return businessScene;
	}

	public void setBusinessScene(BusinessScene businessScene) {
		this.businessScene = businessScene;
	}

	public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
	}

    public String getSecretLevel() {
        return this.secretLevel;
    }

    /**
     * Shallow copy through Object.clone: fields such as businessScene and ownerContext are shared
     * with the original. EcpDataContext.clone calls it from the same package.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}		
	
}
