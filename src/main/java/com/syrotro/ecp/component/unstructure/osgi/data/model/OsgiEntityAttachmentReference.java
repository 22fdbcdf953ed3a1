/*
 * Maps a link between a referencing id and an attachment resource id in ATTACHMENT_REFERENCE.
 */
package com.syrotro.ecp.component.unstructure.osgi.data.model;

import com.syrotro.ecp.service.model.IPersistObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.Table;

@Entity
@IdClass(AttachmentReferencePK.class)
@Table(name="ATTACHMENT_REFERENCE")
public class OsgiEntityAttachmentReference implements IPersistObject{
	
	private static final long serialVersionUID = -5498074783270126929L;
	/**
	 * refid and resid together form the primary key, so one resource may appear under many refids
	 * and one refid may point to many resources, but the same pair cannot repeat.
	 */
	@Id
	@Column(name = "REFID")
	private String refid;
	@Id
	@Column(name = "RESID",length = 36)
	private String resid;
	
	
	public String getRefid() {
		return refid;
	}
	public void setRefid(String newRefid) {
		refid = newRefid;
	}
	public String getResid() {
		return resid;
	}
	public void setResid(String newResid) {
		resid = newResid;
	}

}
