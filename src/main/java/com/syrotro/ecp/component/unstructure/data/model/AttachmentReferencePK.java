/*
 * Composite key value for an attachment reference row, pairing one refid with one resid. Equality
 * and hashing use both fields, with null matching only null. Two keys built separately for the
 * same pair are therefore interchangeable.
 */
package com.syrotro.ecp.component.unstructure.data.model;

import java.io.Serializable;

/**
 * Composite key (refid, resid) of the attachment reference entity.
 */
public class AttachmentReferencePK implements Serializable {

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

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AttachmentReferencePK)) {
			return false;
		}
		AttachmentReferencePK other = (AttachmentReferencePK) obj;
		// Each field is compared null-safely, so two keys with both fields null are equal.
		return (refid == null ? other.refid == null : refid.equals(other.refid))
				&& (resid == null ? other.resid == null : resid.equals(other.resid));
	}

	@Override
	public int hashCode() {
		// Example: both fields null give 0 * 31 + 0 = 0.
		return (refid == null ? 0 : refid.hashCode()) * 31 + (resid == null ? 0 : resid.hashCode());
	}
}
