/*
 * JPA entity for T_SYS_ATTACHMENT_REFERENCE, linking a refid to an attachment resid. Both columns
 * form the key through AttachmentReferencePK, so each pair is stored once. One resid may still
 * appear with many refids.
 */
package com.syrotro.ecp.component.unstructure.data.model;

import com.syrotro.ecp.service.model.IPersistObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@IdClass(AttachmentReferencePK.class)
@Table(name = "T_SYS_ATTACHMENT_REFERENCE")
public class EntityAttachmentReference implements IPersistObject {

	private static final long serialVersionUID = -5498074783270126929L;

	/**
	 * key
	 */
	@Id
	@Column(name = "REFID")
	private String refid;

	/**
	 * 附件id
	 */
	@Id
	@Column(name = "RESID", length = 36)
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
