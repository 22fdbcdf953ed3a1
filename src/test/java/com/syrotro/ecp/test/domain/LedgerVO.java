/*
 * The ledger value object: code and title plus the model state inherited from AbstractValueObject,
 * which decides how GeneralContext saves it.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;

/** An application's value object of the General* family (see LedgerPO). */
public class LedgerVO extends AbstractValueObject {

	private String code;
	private String title;

	/**
	 * Leaves code null, as the VO returned by findOrNew for a missing code shows.
	 */
	public LedgerVO() {
	}

	/**
	 * The state goes through the inherited setter. The ledger test uses 4 to add, 8 to update, 1
	 * to leave the row unchanged and 2 to delete.
	 */
	public LedgerVO(String code, String title, int modelState) {
		this.code = code;
		this.title = title;
		setModelState(modelState);
	}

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
