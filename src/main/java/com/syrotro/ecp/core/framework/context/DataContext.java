/*
 * Serializable holder for a unit code, an integer user code and a scene id, with an optional
 * parent so contexts can form a chain.
 */
package com.syrotro.ecp.core.framework.context;

import java.io.Serializable;

/**
 * 数据上下文基类，该类可以由应用重写以扩展上下文内容
 *
 */
public class DataContext implements Serializable{

	private static final long serialVersionUID = 1L;
	private String unitCode;
	/**
	 * Defaults to 0 until set.
	 */
	private int userCode;
	private String scenceId;
	/**
	 * Null for a root context; no method here walks the chain.
	 */
	private DataContext parent;
	public String getScenceId() {
		return scenceId;
	}
	public void setScenceId(String newscenceId) {
		this.scenceId = newscenceId;
	}
	public String getUnitCode() {
		return unitCode;
	}
	public void setUnitCode(String newunitCode) {
		this.unitCode = newunitCode;
	}
	public int getUserCode() {
		return userCode;
	}
	public void setUserCode(int newuserCode) {
		this.userCode = newuserCode;
	}
	public DataContext getParent() {
		return parent;
	}
	public void setParent(DataContext newparent) {
		this.parent = newparent;
	}
}
