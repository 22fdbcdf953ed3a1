/*
 * Write-side role that converts value objects to persistent entities with an injected transfer and
 * hands them to an entity DAO for persist, update and delete. save and saveList route models by
 * their DataModelState to add, update or delete. findOrNew falls back to creating an empty VO
 * through getVOClass. The transfer and the DAO must both be set through their setters before any
 * behavior is called.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.core.framework.domain.exception.GeneralRoleException;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.List;

public class GeneralRole<VO extends AbstractValueObject, PO extends AbstractEntity, DAO extends IEntityDAO<PO>, TRANSFER extends AbstractValueObjectTransfer<VO, PO>>
		implements IGeneralRole<VO> {

	private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralRole.class);
	/**
	 * 单条数据操作时返回的更改数量。
	 */
	private final static int CHANGERECORD_NUM = 1;

	private TRANSFER entityTransfer;

	private DAO entityDao;

	public void setEntityTransfer(final TRANSFER transfer) {
		this.entityTransfer = transfer;
	}

	/**
	 * Throws a RuntimeException when no transfer was set, so every behavior depends on
	 * setEntityTransfer having run first.
	 */
	public TRANSFER getEntityTransfer() {
		if (this.entityTransfer == null) {
			throw new RuntimeException("请先调用超类的setEntityTransfer设置数据实体转换类.");
		}
		return this.entityTransfer;
	}

	public void setEntityDao(final DAO newentityDao) {
		this.entityDao = newentityDao;
	}

	public DAO getEntityDao() {
		return this.entityDao;
	}

	/**
	 * @return VO类型的class文件。
	 */
	public Class<VO> getVOClass() {
		// Returns null here, so findOrNew can create a new model only in a subclass that overrides
		// this method, such as GeneralSimpleRole.
		return null;
	}

	@Override
	@RoleBehavior
	public void add(final VO model) {
		getEntityDao().persist(getEntityTransfer().toPO(model));
	}

	@Override
	@RoleBehavior
	public void addList(final List<VO> modelList) {
		getEntityDao().persist(getEntityTransfer().toPO(modelList));
	}

	@Override
	@RoleBehavior
	public int update(final VO mode) {
		this.getEntityDao().update(this.getEntityTransfer().toPO(mode));
		// Reports the constant 1 whatever the DAO changed; updateList and deleteList report the
		// list size instead.
		return GeneralRole.CHANGERECORD_NUM;
	}

	@Override
	@RoleBehavior
	public int updateList(final List<VO> modelList) {
		this.getEntityDao().update(this.getEntityTransfer().toPO(modelList));

		return modelList.size();
	}

	@Override
	@RoleBehavior
	public int delete(final VO model) {
		// The converted entity is cast to IPersistObject, so the transfer's PO must implement that
		// interface or a ClassCastException follows.
		this.getEntityDao().delete((IPersistObject) this.getEntityTransfer().toPO(model));
		return GeneralRole.CHANGERECORD_NUM;
	}

	@Override
	@RoleBehavior
	public int deleteByKey(final Serializable key) {
		this.getEntityDao().delete(key);
		return GeneralRole.CHANGERECORD_NUM;
	}

	@Override
	@RoleBehavior
	public int deleteList(final List<VO> modelList) {
		this.getEntityDao().delete(this.getEntityTransfer().toPO(modelList));

		return modelList.size();
	}

	/**
	 * 根据模型状态保存数据。
	 */
	@Override
	@RoleBehavior
	public void save(final VO model) {
		// A null model is only logged at warn level and otherwise ignored.
		if (model == null) {
			if (LOG.isWarnEnabled()) {
				LOG.warn("要保存的数据为空，不执行数据保存操作。");
			}
			return;
		}
		final int state = model.getModelState();
		// States are checked in the order new, then modify or modify-sub, then delete, so a state
		// for which isNew holds is added even if isDelete also holds. Any other state is logged
		// and skipped.
		if (DataModelState.isNew(state)) {
			this.add(model);
		} else if (!DataModelState.isNew(state) && (DataModelState.isModify(state) || DataModelState.isModifySub(state))) {
			this.update(model);
		} else if (DataModelState.isDelete(state)) {
			this.delete(model);
		} else {
			if (LOG.isWarnEnabled()) {
				LOG.warn("要保存的数据传入的模型状态不正确，不执行数据保存操作。");
			}
		}

	}

	/**
	 * 批量保存模型数据。
	 */
	@Override
	@RoleBehavior
	public void saveList(final List<VO> modelList) {

		// 按模型状态分拣：4 新增，8 修改，2 删除
		final List<VO> addList = DataModelUtil.getChangeList(modelList, DataModelState.NEW);
		final List<VO> updateList = DataModelUtil.getChangeList(modelList, DataModelState.MODIFY);
		final List<VO> deleteList = DataModelUtil.getChangeList(modelList, DataModelState.DELETE);

		// Adds run before updates, and updates before deletes; null or empty groups are skipped,
		// so the DAO is not called for them.
		if (addList != null && addList.size() > 0) {
			this.addList(addList);
		}
		if (updateList != null && updateList.size() > 0) {
			this.updateList(updateList);
		}
		if (deleteList != null && deleteList.size() > 0) {
			this.deleteList(deleteList);
		}
	}

	/**
	 * @param key
	 *            主键
	 * @return 如果模型不存在，则新建一个；如果模型存在，则返回该模型
	 */
	@Override
	@RoleBehavior
	public VO findOrNew(final Serializable key) {
		// When toVO yields null, a new VO is built through the no-arg constructor of getVOClass;
		// any failure there, including a null class, is wrapped in GeneralRoleException.
		final VO model = this.getEntityTransfer().toVO(this.getEntityDao().find(key));
		if (model == null) {
			try {
				return this.getVOClass().newInstance();
			} catch (final Exception e) {
				throw new GeneralRoleException(e);
			}
		}
		return model;

	}

	/**
	 * @param key
	 *            主键
	 * @return 如果模型不存在，则新建一个；如果模型存在，则返回该模型
	 */
	@Override
	@RoleBehavior
	public ComplexValueObject<VO> findOrNewWithOption(final Serializable key, final FindOption option) {
		final VO model = this.findOrNew(key);
		final ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}
}
