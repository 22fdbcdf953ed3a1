/*
 * One class serves both as the JSON body that MemoController reads and writes and as the JPA row
 * of T_TEST_DOMAIN_MEMO, keyed by gid.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.service.model.IBusinessObject;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** An application's business object (VO and PO at once) kept by MemoContext. */
@Entity
@Table(name = "T_TEST_DOMAIN_MEMO")
public class Memo implements IBusinessObject {
	private static final long serialVersionUID = 1L;

	/**
	 * This is the id that /find?id= and the elements of deleteByIdList refer to.
	 */
	@Id
	private String gid;
	private String title;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
