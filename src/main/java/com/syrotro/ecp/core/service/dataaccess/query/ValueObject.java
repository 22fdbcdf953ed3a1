/*
 * Plain value object carrying a model state number and the fields text that QueryBuilder.buildVO
 * sets through the "fields" attribute name.
 */
package com.syrotro.ecp.core.service.dataaccess.query;

import com.syrotro.ecp.service.model.IValueObject;

public class ValueObject implements IValueObject {

	private static final long serialVersionUID = -8520780453157245648L;
	
	private int modelState;
	private String fields;
	
	public int getModelState() {
		return modelState;
	}
	
	public void setModelState(int modelState) {
		this.modelState = modelState;
	}
	
	public String getFields() {
		return this.fields;
	}
	
	public void setFields(String fields) {
		this.fields = fields;
	}

}
