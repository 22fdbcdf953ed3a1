/*
 * Converts between OrbitNoteVO and OrbitNotePO by copying code, title and the five creator and
 * update fields one by one. toVO builds each VO through the three-argument constructor, which also
 * fixes its classId and typeId. toPO stamps each PO with the entity name held in ENTITY. The
 * includeProperties overloads ignore the property list and return the full copy.
 */
package com.syrotro.ecp.test.domain;

import com.syrotro.ecp.core.framework.annotations.Transfer;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.framework.tool.GeneralDynamicEntityUtil;

import java.util.List;

/** VO/PO copy of the orbit note, orbit fields included; @Transfer lets a role without a transfer find it. */
@Transfer(poClass = OrbitNotePO.class, voClass = OrbitNoteVO.class)
public class OrbitNoteTransfer extends AbstractValueObjectTransfer<OrbitNoteVO, OrbitNotePO> {

	/**
	 * Computed once from "dmnorbit"/"t1"; OrgNoteDao and the tests' lookups by entity reuse this
	 * value.
	 */
	static final String ENTITY = GeneralDynamicEntityUtil.getEntityName("dmnorbit", "t1");

	@Override
	public OrbitNoteVO toVO(OrbitNotePO po) {
		// Model state 1 is passed for every converted VO, whatever the PO holds.
		OrbitNoteVO vo = new OrbitNoteVO(po.getCode(), po.getTitle(), 1);
		vo.setCreator(po.getCreator());
		vo.setCreateUnit(po.getCreateUnit());
		vo.setCreateTime(po.getCreateTime());
		vo.setLastUpdater(po.getLastUpdater());
		vo.setLastUpdateTime(po.getLastUpdateTime());
		return vo;
	}

	@Override
	public OrbitNoteVO toVO(OrbitNotePO po, String[] includeProperties) {
		return toVO(po);
	}

	@Override
	public List<OrbitNoteVO> toVO(List<OrbitNotePO> poList, String[] includeProperties) {
		// Delegates to the inherited one-argument list overload, so the property list is dropped
		// here too.
		return toVO(poList);
	}

	@Override
	public OrbitNotePO toPO(OrbitNoteVO vo) {
		OrbitNotePO po = new OrbitNotePO();
		// The VO's classId and typeId are not read, so every PO gets this one entity name.
		po.setEntityName(ENTITY);
		po.setCode(vo.getCode());
		po.setTitle(vo.getTitle());
		po.setCreator(vo.getCreator());
		po.setCreateUnit(vo.getCreateUnit());
		po.setCreateTime(vo.getCreateTime());
		po.setLastUpdater(vo.getLastUpdater());
		po.setLastUpdateTime(vo.getLastUpdateTime());
		return po;
	}
}
