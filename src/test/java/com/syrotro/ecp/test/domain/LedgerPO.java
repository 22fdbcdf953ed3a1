/*
 * The JPA-mapped row of T_TEST_DOMAIN_LEDGER, keyed by code and reached through ECPSessionFactory
 * by its class name. LedgerTransfer copies code and title between it and LedgerVO; it has no model
 * state of its own.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.service.entity.AbstractEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/** The persistent form of LedgerVO (JPA-mapped; reached through ECPSessionFactory by entity name). */
@Entity
@Table(name = "T_TEST_DOMAIN_LEDGER")
public class LedgerPO extends AbstractEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * The ledger test finds rows by this code value.
	 */
	@Id
	private String code;
	private String title;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
