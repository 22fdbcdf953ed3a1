package com.syrotro.ecp.service.unstructure;

import java.io.Serializable;

/**
 * A reference of an attachment (resid) from a referrer (refid).
 */
public class EntityAttachmentReferenceVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String refid;

	private String resid;

	public String getRefid() {
		return refid;
	}

	public void setRefid(String refid) {
		this.refid = refid;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}
}
