package com.syrotro.ecp.app.common.service.model;

import java.util.Map;

/**
 * Outcome of a JSON web token check: success, the error code when it failed, the claims when it
 * passed.
 */
public class JWTValidateResult {
	private boolean success;
	private String errCode;
	private Map<String, Object> jwtInfo;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getErrCode() {
		return errCode;
	}

	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}

	public Map<String, Object> getJwtInfo() {
		return jwtInfo;
	}

	public void setJwtInfo(Map<String, Object> jwtInfo) {
		this.jwtInfo = jwtInfo;
	}
}
