/*
 * Converts attachment summary entities to value objects and back, copying the same twelve fields
 * in each direction. The one difference is that entity creation fills in a missing add time. A
 * null input gives null, and the list form maps each element in order.
 */
package com.syrotro.ecp.component.unstructure.osgi.transfer;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentSummary;
import com.syrotro.ecp.service.unstructure.EntityAttachmentSummaryVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EntityAttachmentSummaryTransfer {
	public EntityAttachmentSummaryVO toVO(OsgiEntityAttachmentSummary po) {
		if (po == null)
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

	public List<EntityAttachmentSummaryVO> toVO(
			List<OsgiEntityAttachmentSummary> pos) {
		if (pos == null) {
			return null;
		}

		List<EntityAttachmentSummaryVO> list = new ArrayList<EntityAttachmentSummaryVO>();

		// Null elements become null entries, because toVO returns null for them.
		for (OsgiEntityAttachmentSummary po : pos) {
			list.add(this.toVO(po));
		}

		return list;
	}

	public OsgiEntityAttachmentSummary toPO(EntityAttachmentSummaryVO vo) {
		if (vo == null)
			return null;

		OsgiEntityAttachmentSummary po = new OsgiEntityAttachmentSummary();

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
		// A VO with no add time gets the current time at conversion, so a new summary always has
		// an add time; a time that is already set is kept as it is.
		Date addTime = vo.getAddtime();
		if (addTime == null) {
			po.setAddtime(new Date());
		} else {
			po.setAddtime(addTime);
		}

		return po;
	}
}
