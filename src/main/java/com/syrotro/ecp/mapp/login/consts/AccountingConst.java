/*
 * Fixed identifiers for the accounting code: a top-level marker, the platform tenant id, and
 * preset user ids for the asset-manager and security-officer roles at platform and tenant level.
 */
package com.syrotro.ecp.mapp.login.consts;

public class AccountingConst {

    /**
     * 最顶层标志
     */
	public static final String TOP_LEVEL = "TOP";

	/**
	 * 即办即用监控审计平台租户id
	 */
	public static final String PLAT_ID_TXCJANDAPP = "-1";

	/**
	 * 即办即用监控审计平台资管员id
	 */
	public static final String PLAT_MGL_USERID = "MA9999999999999999";

	/**
	 * 即办即用监控审计平台安全员id
	 */
	public static final String PLAT_MSP_USERID = "SP9999999999999999";
	
	/**
	 * 租户级资管员id
	 */
	public static final String TENANT_MGL_USERID ="MA8888888888888888";
	
	/**
	 * 租户级安全员id
	 */
	public static final String TENANT_MSP_USERID = "SP8888888888888888";
}
