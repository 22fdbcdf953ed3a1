/*
 * Copies the refid and resid pair between the reference model and its value object through the
 * shared INSTANCE; a null input gives null.
 */
package com.syrotro.ecp.component.unstructure.transfer;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentReference;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.ArrayList;
import java.util.List;

public final class EntityAttachmentReferenceTransfer {

	public static final EntityAttachmentReferenceTransfer INSTANCE = new EntityAttachmentReferenceTransfer();
	
	/**
	 * Private so callers go through INSTANCE; the class has no fields, so one instance serves
	 * every caller.
	 */
	private EntityAttachmentReferenceTransfer(){
		
	}
	
	public EntityAttachmentReferenceVO toVO(EntityAttachmentReference po){
		if(po == null)
			return null;
		EntityAttachmentReferenceVO vo = new EntityAttachmentReferenceVO();
		vo.setRefid(po.getRefid());
		vo.setResid(po.getResid());
		return vo;
	}
	
	/**
	 * Null elements of the input become null entries at the same positions.
	 */
	public List<EntityAttachmentReferenceVO> toVO(List<EntityAttachmentReference> pos){
		if(pos == null)
			return null;
		List<EntityAttachmentReferenceVO> list = new ArrayList<EntityAttachmentReferenceVO>();
		for(EntityAttachmentReference po:pos){
			list.add(toVO(po));
		}
		return list;
	}
	
	public EntityAttachmentReference toPO(EntityAttachmentReferenceVO vo){
		if(vo == null)
			return null;
		EntityAttachmentReference po = new EntityAttachmentReference();
		po.setRefid(vo.getRefid());
		po.setResid(vo.getResid());
		return po;
	}
}
