/*
 * Converts whole lists between value and persistent objects by calling the single-object
 * conversions that subclasses supply. A null list maps to null. Otherwise the result is a new list
 * in the same order, and an empty input gives an empty list.
 */
package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.ArrayList;
import java.util.List;

/** 
 * @ClassName	: AbstractValueObjectTransfer 
 * @Description	: 基础值对象转换实现
 */
public abstract class AbstractValueObjectTransfer<VO extends AbstractValueObject,PO extends AbstractEntity> implements IValueObjectTransfer<VO,PO>{
	@Override
	public List<VO> toVO(List<PO> poList) {
		if(poList == null){
			return null;
		}else{
			List<VO> result = new ArrayList<VO>();
			
			// Each element is passed as-is, so null elements reach toVO(po) unchanged.
			for(PO po : poList){
				result.add(toVO(po));
			}
			
			return result;
		}
	}

	@Override
	public List<PO> toPO(List<VO> voList) {
		if(voList == null){
			return null;
		}else{
			List<PO> result = new ArrayList<PO>();
			
			for(VO vo : voList){
				result.add(toPO(vo));
			}
			
			return result;
		}
	}
	
	public abstract VO toVO(PO po);
	
	public abstract PO toPO(VO vo);
}
