/*
 * Maps attachment summaries between the persistence model and the value object, copying the same
 * twelve fields each way. Conversion to the VO is a plain copy. Conversion to the PO fills in a
 * missing add time, so every PO it returns has a non-null add time.
 */
package com.syrotro.ecp.component.unstructure.transfer;

import com.syrotro.ecp.component.unstructure.data.model.EntityAttachmentSummary;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 实体附件摘要VO与PO互转
 */
public class EntityAttachmentSummaryTransfer {
	
	public EntityAttachmentSummaryVO toVO(EntityAttachmentSummary po){
		if(po == null)
			return null;
		EntityAttachmentSummaryVO vo = new EntityAttachmentSummaryVO();
		vo.setCustomProperty(po.getCustomProperty());
		vo.setRemark(po.getRemark());
		vo.setResId(po.getResId());
		vo.setBsize(po.getBsize());
		vo.setBsort(po.getBsort());
		vo.setTitle(po.getTitle());
		vo.setBtype(po.getBtype());
		vo.setYwkey(po.getYwkey());
		vo.setStatus(po.getStatus());
		vo.setUserid(po.getUserid());
		vo.setStorageAddress(po.getStorageAddress());
		vo.setAddtime(po.getAddtime());
		return vo;
	}
	
	/**
	 * A null list gives null; null elements map to null entries in the same order.
	 */
	public List<EntityAttachmentSummaryVO> toVO(List<EntityAttachmentSummary> pos){
		if(pos == null)
			return null;
		List<EntityAttachmentSummaryVO> list = new ArrayList<EntityAttachmentSummaryVO> ();
		for(EntityAttachmentSummary po:pos){
			list.add(toVO(po));
		}
		return list;
	}
	
	public EntityAttachmentSummary toPO(EntityAttachmentSummaryVO vo){
		if(vo == null)
			return null;
		EntityAttachmentSummary po = new EntityAttachmentSummary();
		po.setCustomProperty(vo.getCustomProperty());
		po.setRemark(vo.getRemark());
		po.setResId(vo.getResId());
		po.setBsize(vo.getBsize());
		po.setBsort(vo.getBsort());
		po.setStatus(vo.getStatus());
		po.setTitle(vo.getTitle());
		po.setBtype(vo.getBtype());
		po.setYwkey(vo.getYwkey());
		po.setStorageAddress(vo.getStorageAddress());
		po.setUserid(vo.getUserid());
		// A null add time is replaced by the time of conversion. For example, a VO built without
		// one becomes a PO stamped with the current time, and converting that PO back gives a VO
		// whose add time is no longer null.
		Date addTime = vo.getAddtime();
		if (addTime == null) {
		    po.setAddtime(new Date());
		} else {
		    po.setAddtime(addTime);
		}
		return po;
	}
}
