/*
 * Plain bean for a tenant's data source record: tenant id, app address, a numeric dsn type, a JNDI
 * name and a nested UCTenantDataSourceInfo, with getters and setters that do no validation.
 */
package com.syrotro.ecp.core.service.datasource.ext;

/**
 * 用户中心租户数据源
 */
public class UCTenantDataSource {

	private String tenantId;

	private String appAddress;

	/**
	 * Being a primitive int, it reads 0 until it is set.
	 */
	private int dsnType;

	private String jndiName;

	private UCTenantDataSourceInfo datasourceConfigVO;

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public int getDsnType() {
		return dsnType;
	}

	public void setDsnType(int dsnType) {
		this.dsnType = dsnType;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public UCTenantDataSourceInfo getDatasourceConfigVO() {
		return datasourceConfigVO;
	}

	public void setDatasourceConfigVO(UCTenantDataSourceInfo datasourceConfigVO) {
		this.datasourceConfigVO = datasourceConfigVO;
	}

}
