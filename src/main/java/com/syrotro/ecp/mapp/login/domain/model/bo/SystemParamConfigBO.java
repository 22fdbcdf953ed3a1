/*
 * Holds one named system parameter; with no @Table, the table name comes from the entity name
 * under the configured naming strategy. Lookups go by csmc, as in the adapter login that reads the
 * GK_PLUS_IP row, and csz holds the value.
 */
package com.syrotro.ecp.mapp.login.domain.model.bo;

import com.syrotro.necp.component.genentity.domain.model.GenObjectEntity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * 系统参数配置表
 *
 */
@Entity
public class SystemParamConfigBO extends GenObjectEntity {

	private static final long serialVersionUID = 1L;
	private String note;

	private String csmc;

	private String cslx;

	private String csz;

	@Column(name = "note", nullable = true, length = 256)
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Name column of at most 40 characters that findByCsmc lookups key on.
	 */
	@Column(name = "csmc", nullable = true, length = 40)
	public String getCsmc() {
		return csmc;
	}

	public void setCsmc(String csmc) {
		this.csmc = csmc;
	}

	/**
	 * Single-character column.
	 */
	@Column(name = "cslx", nullable = true, length = 1)
	public String getCslx() {
		return cslx;
	}

	public void setCslx(String cslx) {
		this.cslx = cslx;
	}

	/**
	 * Value of up to 4000 characters; for GK_PLUS_IP it is substituted into the web service URL as
	 * the host part.
	 */
	@Column(name = "csz", nullable = true, length = 4000)
	public String getCsz() {
		return csz;
	}

	public void setCsz(String csz) {
		this.csz = csz;
	}

}
