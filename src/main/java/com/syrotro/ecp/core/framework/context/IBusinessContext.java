/*
 * Business-level context read and written through paired getters and setters: organisation, user,
 * scene, business date, domain, secret level, business id and scene definition. getOwnerContext
 * returns the IEcpDataContext it belongs to, which exposes business contexts through its own get
 * and set methods; the type is Serializable through IDataContext and also Cloneable.
 */
package com.syrotro.ecp.core.framework.context;

import com.syrotro.ecp.core.framework.internal.context.BusinessScene;
import com.syrotro.ecp.service.date.EcpDate;

public interface IBusinessContext extends IDataContext,Cloneable{
	/**
	 * 业务中记录的组织id
	 */
	String getOrgId();
	void setOrgId(String orgId);
	/**
	 * 业务中记录的组织名称
	 */
	String getOrgName();
	/**
	 * 业务场景ID
	 */
	void setScenceId(String scenceId);
	String getScenceId();
	void setOrgName(String orgName);
	/**
	 * 业务时间
	 */
	EcpDate getBusinessDate();
	void setBusinessDate(EcpDate orgDate);
	/**
	 * 业务域
	 */
	String getBusinessDomain();
	void setBusinessDomain(String orgDomain);
	
	/**
	 * 业务中记录的用户ID
	 */
	String getUserId();
	void setUserId(String orgId);
	/**
	 * 业务中记录的用户名称
	 */
	String getUserName();
	void setUserName(String orgName);
	/**
	 * 业务中记录的用户显示名称
	 */
	String getUserDisplayName();
	void setUserDisplayName(String orgDisplayName);
	
	IEcpDataContext getOwnerContext();
	
	/**
	 * 密级
	 */
	String getSecretLevel();
	void setSecretLevel(String secretLevel);
	/**
	 * 业务编号
	 */
	String getBusinessId();
	void setBusinessId(String secretBusinessId);
	
	/**
	 * 业务场景的定义
	 */
	BusinessScene getBusinessScene();
	
	/**
	 * Holds the scene definition object, separate from the scene id string.
	 */
	void setBusinessScene(BusinessScene businessScene);
}
