/*
 * Value object describing a reference type: its class, type and real type ids, data type, version,
 * caption, RefType kind, and a target item with its XPath. It only stores values through plain
 * getters and setters, with no validation or derived state.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.types.RefType;

public class RefTypeVO extends AbstractValueObject{

	/**
	 * Keep this value fixed, because changing it makes Java serialization reject instances written
	 * with the old value.
	 */
	private static final long serialVersionUID = -5314098089944368498L;
	
	private String classId;
	private String typeId;
	private String realTypeId;
	private String dataType;
	/**
	 * This is a primitive int, so the version reads 0 until setVersion is called, while the
	 * reference fields read null until set.
	 */
	private int    version;
	private String caption;
	private RefType type;
	private String targetItem;
	private String itemXpath;
	public int getVersion() {
		return this.version;
	}
	public void setVersion(int newversion) {
		this.version = newversion;
	}
	public String getClassId() {
		return this.classId;
	}
	public void setClassId(String newclassId) {
		this.classId = newclassId;
	}
	public String getTypeId() {
		return this.typeId;
	}
	public void setTypeId(String newtypeId) {
		this.typeId = newtypeId;
	}
	public void setCaption(String newcaption) {
		this.caption = newcaption;
	}
	public String getCaption() {
		return this.caption;
	}
	public RefType getType() {
		return this.type;
	}
	public void setType(RefType newtype) {
		this.type = newtype;
	}
	public String getTargetItem() {
		return this.targetItem;
	}
	public void setTargetItem(String newtargetItem) {
		this.targetItem = newtargetItem;
	}
	public String getItemXpath() {
		return this.itemXpath;
	}
	public void setItemXpath(String newitemXpath) {
		this.itemXpath = newitemXpath;
	}
	public String getDataType() {
		return this.dataType;
	}
	public void setDataType(String newdataType) {
		this.dataType = newdataType;
	}
	public String getRealTypeId() {
		return this.realTypeId;
	}
	public void setRealTypeId(String newrealTypeId) {
		this.realTypeId = newrealTypeId;
	}
}
