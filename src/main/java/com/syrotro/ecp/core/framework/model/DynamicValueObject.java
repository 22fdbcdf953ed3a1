/*
 * A value object with bean properties plus a dynamic map keyed by upper-cased names. set goes
 * through DataModelVisitor.Setter, bean property first and with events, while get and iterator
 * read the map directly.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

public class DynamicValueObject extends AbstractValueObject implements Cloneable,Serializable, Iterable<Map.Entry<String,Object>>, IDynamicModel {

	private static final long serialVersionUID = 1L;
	
	DynamicAttributeMap valueMap=new DynamicAttributeMap();
	
	/**
	 * Skips bean properties and DataModelEventer hooks; the cast to T is unchecked, so a wrong
	 * type fails at the caller.
	 */
	public <T> T get(String name)
	{
		return (T)valueMap.get(name.toUpperCase());
	}

	public <T> void set(String name, T value) {
		DataModelVisitor.Setter.setAttribute(this, name, value);
	}
	
	@Override
	public Object clone()throws CloneNotSupportedException {
		// super.clone copies only the map reference, so it is replaced with the map's own clone.
		DynamicValueObject o=(DynamicValueObject) super.clone();		
		if(valueMap!=null){
		     o.valueMap =(DynamicAttributeMap)this.valueMap.clone();
		}
		return o;
	}

	public Iterator<Map.Entry<String,Object>> iterator() {
		
		return valueMap.entrySet().iterator();
	}
}
