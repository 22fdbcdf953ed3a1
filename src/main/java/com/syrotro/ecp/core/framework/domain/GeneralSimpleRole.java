/*
 * Generic role that derives its VO class, PO class, DAO and transfer from a classId and typeId
 * instead of taking them by injection.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.service.dataaccess.EntityDAO;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;

/**
 * 根据功能类型ID和子类型ID创建DAO与转换器的通用角色。
 *
 */
public class GeneralSimpleRole
		extends
		GeneralRole<AbstractValueObject, AbstractEntity, IEntityDAO<AbstractEntity>, AbstractValueObjectTransfer<AbstractValueObject, AbstractEntity>>
		implements IGeneralSimpleRole {

	// 目前的值对象Class
	private Class<AbstractValueObject> voClass;
	// 持久化类class
	private Class<AbstractEntity> poClass;

	public GeneralSimpleRole() {

	}

	public GeneralSimpleRole(final String classId, final String typeId) {
		this.setClassIdAndTypeId(classId, typeId);
	}

	/**
	 * Stays null until setClassIdAndTypeId runs, so findOrNew cannot create a model before then.
	 */
	public Class<AbstractValueObject> getVOClass() {
		return this.voClass;
	}

	@SuppressWarnings("unchecked")
	public void setClassIdAndTypeId(final String classId, final String typeId) {
		// Both classes are resolved through TopicExtAccess from the same pair of ids, and the DAO
		// and transfer built below depend on them, so the ids must be set before any behavior.
		this.voClass = (Class<AbstractValueObject>) TopicExtAccess.getEntityClass(classId, typeId);
		this.poClass = (Class<AbstractEntity>) TopicExtAccess.getPOEntityClass(classId, typeId);
		// entityDao
		final EntityDAO<AbstractEntity> dao = new EntityDAO<AbstractEntity>() {
			@Override
			protected String getEntityName() {
				// The entity name is read from the poClass field each time it is requested, not
				// captured when the DAO is built.
				return GeneralSimpleRole.this.poClass.getName();
			}
		};
		this.setEntityDao(dao);
		// entityTransfer
		final GeneralSimpleTransfer transfer = new GeneralSimpleTransfer(
				this.poClass, this.voClass);
		this.setEntityTransfer(transfer);
	}
}
