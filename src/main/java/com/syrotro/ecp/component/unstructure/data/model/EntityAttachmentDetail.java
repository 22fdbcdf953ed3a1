/*
 * Persistent row holding one attachment's content, keyed by the summary's resId, with the binary
 * data, an external id, a modification time and a length. It has plain getters and setters with no
 * checks. The id column holds at most 36 characters, which fits the UUID strings the context
 * generates for resIds.
 */
package com.syrotro.ecp.component.unstructure.data.model;

import com.syrotro.ecp.service.model.IPersistObject;

import java.sql.Blob;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * Attachment content kept in the database (table T_SYS_ATTACHMENT_DETAIL); the id is the summary's resId.
 */
@Entity
@Table(name = "T_SYS_ATTACHMENT_DETAIL")
public class EntityAttachmentDetail implements IPersistObject {

	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID", length = 36)
	private String id;

	/**
	 * Large binary column; the fetch is declared lazy, so the bytes need not load together with
	 * the row.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "DATA")
	private Blob data;

	@Column(name = "EXTERNALID")
	private String externalId;

	/**
	 * Primitive longs: a row saved without setting them stores 0, not null.
	 */
	@Column(name = "LASTMODIFIED")
	private long lastModified;

	@Column(name = "LENGTH")
	private long length;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Blob getData() {
		return data;
	}

	public void setData(Blob data) {
		this.data = data;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}
}
