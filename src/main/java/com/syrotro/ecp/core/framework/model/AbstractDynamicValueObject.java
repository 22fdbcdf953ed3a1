/*
 * Value object with open-ended attributes kept in a DynamicAttributeMap. Names are upper-cased on
 * both get and set, so set("name", x) followed by get("NAME") returns x. It also carries class,
 * type and entity names, plus a link to a parent entity.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * 可扩展模型基类
 */
public class AbstractDynamicValueObject extends AbstractValueObject implements Cloneable,Serializable,IDynamicModel{
	private static final long serialVersionUID = 1L;
	
    public String getClassId(){
		return this.classId;
	}
	
	public void setClassId(String newclassId){
		this.classId = newclassId;
	}
	
	public String getTypeId(){
		return this.typeId;
	}
	
	public void setTypeId(String newtypeId){
		this.typeId = newtypeId;
	}
	
	private String classId;
	private String typeId;
	/**
	 * 属性MAP
	 */
	DynamicAttributeMap valueMap = new DynamicAttributeMap();
	
	private String entityName;
	public void setEntityName(String newentityName){
		this.entityName = newentityName;
	}
	public String getEntityName(){
		return this.entityName;
	}
	private AbstractDynamicValueObject parentEntity;
	public AbstractDynamicValueObject getParentEntity() {
		return parentEntity;
	}

	public void setParentEntity(AbstractDynamicValueObject newparentEntity) {
		this.parentEntity = newparentEntity;
	}
	
	/**
	 * The cast is unchecked, so a wrong target type fails at the caller's assignment. A null name
	 * throws.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name){
		return (T)this.valueMap.get(name.toUpperCase());
	}
	
	public <T> void set(String name,T value){
		this.valueMap.put(name.toUpperCase(), value);
	}
	
	/**
	 * Gives the copy its own attribute map. The parent link and the plain fields are shared, as
	 * with Object.clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractDynamicValueObject o=(AbstractDynamicValueObject)super.clone();
		if(this.valueMap!=null){
			o.valueMap=(DynamicAttributeMap)this.valueMap.clone();
		}
		return o;
	}

	/**
	 * Entries are returned with their upper-cased keys.
	 */
	public Iterator<Map.Entry<String, Object>> iteratorProperties() {
		return this.valueMap.entrySet().iterator();
	}	
}
