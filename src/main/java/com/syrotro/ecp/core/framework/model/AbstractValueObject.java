/*
 * Base value object that records an original-values map, a state code and free extension data.
 * Creating any instance registers the shared DataModelPropertyChange listener with
 * DataModelVisitor.EVENTER for the runtime class. The registration happens at most once per class
 * because the existence check comes first.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.collections.DynamicAttributeMap;

/**
 * Base value object. It holds a model state that starts at DEFAULT, the original values, and free
 * extension data.
 */
public class AbstractValueObject implements IDataModel,Cloneable{
	private static final long serialVersionUID = 1L;
	private DynamicAttributeMap oriValues;
	private int modelState = DataModelState.DEFAULT;
	private Object extData;
	
	public AbstractValueObject(){
		// Registration is keyed by the concrete subclass, so each subclass gets its own listener
		// entry.
		Class<AbstractValueObject> cls = (Class<AbstractValueObject>)this.getClass();
		if(!DataModelVisitor.EVENTER.isExistsPropertyChangeListener(cls, DataModelPropertyChange.INSTANCE)){
			DataModelVisitor.EVENTER.addPropertyChangeListener(cls, DataModelPropertyChange.INSTANCE);
		}		
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		AbstractValueObject o=null;
		try {
			o=(AbstractValueObject)super.clone();
			// The copy gets its own map of original values, so changing one object's baseline does
			// not affect the other's.
			if(this.oriValues!=null){
				o.oriValues=(DynamicAttributeMap)this.oriValues.clone();
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	public int getModelState() {
		return this.modelState;
	}
	public void setModelState(int newstate) {
		this.modelState = newstate;
	}
	/**
	 * These accessors are package-private, so only model-package code can read or replace the
	 * original values.
	 */
	DynamicAttributeMap getOriValues() {
		return this.oriValues;
	}
	void setOriValues(DynamicAttributeMap neworiValues) {
		this.oriValues = neworiValues;
	}
	public Object getExtData() {
		return extData;
	}
	public void setExtData(Object newextData) {
		this.extData = newextData;
	}
}
