package com.syrotro.ecp.framework.security.user;

/**
 * A granted authority: its code (e.g. ROLE_ALL) and the resource URL it opens.
 */
public class Authority {

	private String code;

	private String resourceUrl;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}
}
