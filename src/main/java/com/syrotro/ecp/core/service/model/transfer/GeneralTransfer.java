/*
 * Implements the single-object conversions by building a new target instance from a configured
 * class and copying matching bean properties with Spring's BeanUtils. When the target class was
 * never set and the source is an IBusinessObject, the source object itself is returned cast, so
 * nothing is copied. Both classes come from the two-argument constructor or setPoAndVoClass; the
 * no-argument constructor used for the Spring bean leaves them null.
 */
package com.syrotro.ecp.core.service.model.transfer;

import com.syrotro.ecp.service.model.IBusinessObject;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service("generalTransfer")
public class GeneralTransfer<VO extends IValueObject ,PO extends IPersistObject> 
		extends AbstractModelTransfer<VO, PO> {
	
	private Class<VO> voClass;
	private Class<PO> poClass;
	
	public GeneralTransfer() {
	}
	
	public GeneralTransfer(Class<PO> newPoClass, Class<VO> newVoClass) {
		setPoAndVoClass(newPoClass,newVoClass);
	}
	
	public void setPoAndVoClass(Class<PO> newPoClass, Class<VO> newVoClass) {
		this.voClass = newVoClass;
		this.poClass = newPoClass;
	}

	/**
	 * A null po gives null. A non-null po either comes back as the same instance (no VO class set
	 * and po is an IBusinessObject) or is copied into a freshly created VO.
	 */
	@Override
	public VO toVO(PO po) {
		VO vo = null;
		if (po != null) {
			if (voClass == null && (po instanceof IBusinessObject)) {
				return (VO) po;
		    }
			vo = (VO) ClassUtil.createObject(voClass);
			BeanUtils.copyProperties(po, vo);
		}
		return vo;
	}

	@Override
	public VO toVO(PO po,
			String[] includeProperties) {
		VO vo = null;
		if (po != null) {
			if (voClass == null && (po instanceof IBusinessObject)) {
				return (VO) po;
		    }
			vo = (VO) ClassUtil.createObject(voClass);
			// Only the named properties are copied, by passing every other target property as the
			// ignore list. A null or empty array means a full copy.
			if (includeProperties != null && includeProperties.length > 0) {
				BeanUtils.copyProperties(po, vo, excludedProperties(vo.getClass(), includeProperties));
			} else {
				BeanUtils.copyProperties(po, vo);
			}
		}
		return vo;
	}

	@Override
	public PO toPO(VO vo) {
		PO po = null;
		if (vo != null) {
			if (poClass == null && (vo instanceof IBusinessObject)) {
				return (PO) vo;
		    }
			po = (PO) ClassUtil.createObject(poClass);
			BeanUtils.copyProperties(vo, po);
		}
		return po;
	}

	/**
	 * Lists every bean property of targetClass whose name is not in includeProperties. Example:
	 * target properties {id, name, age} with include {"name"} gives {id, age}, so copyProperties
	 * transfers only name.
	 */
	private static String[] excludedProperties(Class<?> targetClass, String[] includeProperties) {
		List<String> included = Arrays.asList(includeProperties);
		List<String> excluded = new ArrayList<String>();
		for (PropertyDescriptor pd : BeanUtils.getPropertyDescriptors(targetClass)) {
			if (!included.contains(pd.getName())) {
				excluded.add(pd.getName());
			}
		}
		return excluded.toArray(new String[excluded.size()]);
	}
	
}
