/*
 * Plain holder for an organization type code, an organization scene id and a secret level, set and
 * read with no checks or defaults; BusinessContext keeps one in its businessScene field.
 */
package com.syrotro.ecp.core.framework.internal.context;

public class BusinessScene {
	private String orgTypeCode;
	private String orgSceneId;
    private String secretLevel;

	public void setOrgTypeCode(String orgTypeCode) {
		this.orgTypeCode = orgTypeCode;
	}
	public String getOrgTypeCode(){
		return this.orgTypeCode;
	}
	public void setOrgSceneId(String orgSceneId) {
		this.orgSceneId = orgSceneId;
	}
	public String getOrgSceneId() {
		return this.orgSceneId;
	}

    public void setSecretLevel(String secretLevel) {
        this.secretLevel = secretLevel;
	}

    public String getSecretLevel() {
        return this.secretLevel;
    }
}
