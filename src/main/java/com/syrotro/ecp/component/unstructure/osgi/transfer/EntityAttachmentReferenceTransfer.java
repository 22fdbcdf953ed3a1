/*
 * Converts attachment reference entities to value objects and back, copying only refid and resid
 * in each direction. The private constructor leaves INSTANCE as the only instance. The class has
 * no fields, so that shared instance carries no state between calls.
 */
package com.syrotro.ecp.component.unstructure.osgi.transfer;

import com.syrotro.ecp.component.unstructure.osgi.data.model.OsgiEntityAttachmentReference;
import com.syrotro.ecp.service.unstructure.EntityAttachmentReferenceVO;

import java.util.ArrayList;
import java.util.List;

public final class EntityAttachmentReferenceTransfer {
	public static final EntityAttachmentReferenceTransfer INSTANCE = new EntityAttachmentReferenceTransfer();

	private EntityAttachmentReferenceTransfer() {
	}

	public EntityAttachmentReferenceVO toVO(OsgiEntityAttachmentReference po) {
		if (po == null)
			return null;

		EntityAttachmentReferenceVO vo = new EntityAttachmentReferenceVO();
		vo.setRefid(po.getRefid());
		vo.setResid(po.getResid());

		return vo;
	}

	/**
	 * A null list gives null; null elements become null entries, keeping the input's size and
	 * order.
	 */
	public List<EntityAttachmentReferenceVO> toVO(List<OsgiEntityAttachmentReference> pos) {
		if (pos == null) {
			return null;
		}

		List<EntityAttachmentReferenceVO> list = new ArrayList<EntityAttachmentReferenceVO>();

		for (OsgiEntityAttachmentReference po : pos) {
			list.add(this.toVO(po));
		}

		return list;
	}

	public OsgiEntityAttachmentReference toPO(EntityAttachmentReferenceVO vo) {
		if (vo == null)
			return null;

		OsgiEntityAttachmentReference po = new OsgiEntityAttachmentReference();

		po.setRefid(vo.getRefid());
		po.setResid(vo.getResid());

		return po;
	}
}
