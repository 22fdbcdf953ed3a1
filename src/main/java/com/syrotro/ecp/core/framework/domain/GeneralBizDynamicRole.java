/*
 * Writes dynamic entities and reads them back. Value objects are converted to persistent entities
 * through a transfer, then handed to an injected DAO for insert, update or delete. save and
 * saveList route each VO by its model state: new ones are added, modified ones and those with
 * modified children are updated, and deleted ones are removed. Before an update or delete, the
 * VO's List-valued properties are walked and child rows are deleted through the DAO and removed
 * from their lists, recursing into deeper levels. deleteByKey does the same on the entity side
 * through Set-valued properties. Transfers come from setTransfer, or when none is set they are
 * resolved per object.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.collections.DataArrayList;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.domain.exception.GeneralRoleException;
import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.DynamicValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IValueObjectTransfer;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.core.framework.tool.GeneralDynamicEntityUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description: 通用动态角色类<br><br>
 * 
 *               VO:模型泛型 PO：实体泛型 DAO:持久层泛型 TRANSFER：数据传输器泛型
 **/
public class GeneralBizDynamicRole<VO extends DynamicValueObject, PO extends DynamicEntity, DAO extends IGeneralBizDynamicDao<PO>, TRANSFER extends IValueObjectTransfer<VO, PO>>
		implements IGeneralBizDynamicRole<VO> {

	private static final IEcpLog LOG = EcpLogFactory
			.getLog(GeneralBizDynamicRole.class);

	/**
	 * 传输类，未设置时按实体查找
	 */
	private TRANSFER entityTransfer;

	/**
	 * 持久层
	 */
	private DAO entityDao;

	/**
	 * 设置传输类转化对象
	 * 
	 * @param transfer
	 *            传输类转化对象
	 */
	@SuppressWarnings("unchecked")
	public void setTransfer(TRANSFER transfer) {
		entityTransfer = transfer;
	}

	/**
	 * 获取传输类转化对象
	 * 
	 * @param entity
	 *            领域实体
	 */
	@SuppressWarnings("unchecked")
	public TRANSFER getTransfer(Object entity) {
		// An explicitly set transfer serves every object. Otherwise the transfer is resolved from
		// the argument and may be null, which the callers here turn into a DynamicEntityException.
		if (entityTransfer == null) {
			return (TRANSFER) TransferAccess.getTransferByEntity(entity);
		}
		return this.entityTransfer;
	}

	public void setEntityDao(DAO newentityDao) {
		entityDao = newentityDao;
	}

	public DAO getEntityDao() {
		return this.entityDao;
	}

	public Class<VO> getVOClass() {
		return null;
	}

	/**
	 * A null VO and a missing transfer both raise DynamicEntityException. Inserting does no child
	 * cleanup.
	 */
	public void add(IEcpDataContext context, VO dynamicEntity) {
		if (dynamicEntity != null) {
			TRANSFER transfer = getTransfer(dynamicEntity);
			if (transfer != null) {
				getEntityDao().persist(transfer.toPO(dynamicEntity));
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		} else {
			throw new DynamicEntityException("要新增的数据为空");
		}

	}

	public void addList(IEcpDataContext context,
			List<VO> dynamicEntities) {
		if (dynamicEntities != null && dynamicEntities.size() > 0) {
			// One transfer, chosen from the first element, converts the whole list, which is
			// persisted in a single DAO call. A null or empty list raises an exception rather than
			// doing nothing.
			TRANSFER transfer = getTransfer(dynamicEntities.get(0));
			if (transfer != null) {
				getEntityDao().persist(transfer.toPO(dynamicEntities));
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		} else {
			throw new DynamicEntityException("要新增的数据为空");
		}
	}

	public void update(IEcpDataContext context, VO dynamicEntity) {
		// Cleanup runs before the null check and does nothing for a null VO. With checkState true,
		// only children marked deleted are deleted from the database and removed from their lists.
		// Because this happens before conversion, the converted entity no longer carries those
		// children.
		this.processDeleteSubEntity(context, dynamicEntity, true);
		if (dynamicEntity != null) {
			TRANSFER transfer = getTransfer(dynamicEntity);
			if (transfer != null) {
				getEntityDao().update(transfer.toPO(dynamicEntity));
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		} else {
			throw new DynamicEntityException("要修改的数据为空");
		}
	}

	public void updateList(IEcpDataContext context,
			List<VO> dynamicEntities) {
		if (dynamicEntities != null && dynamicEntities.size() > 0) {
			// Every element is cleaned of deleted children first. The whole list is then updated
			// with the transfer of the first element, so a null first element raises even when
			// later elements are set.
			for (VO vo : dynamicEntities) {
				this.processDeleteSubEntity(context, vo, true);
			}
			if (dynamicEntities.get(0) != null) {
				TRANSFER transfer = getTransfer(dynamicEntities.get(0));
				if (transfer != null) {
					getEntityDao().update(transfer.toPO(dynamicEntities));
				} else {
					throw new DynamicEntityException("未找到相应的数据转换器");
				}
			} else {
				throw new DynamicEntityException("要修改的数据为空");
			}
		} else {
			throw new DynamicEntityException("要修改的数据为空");
		}
	}

	public void delete(IEcpDataContext context, VO dynamicEntity) {
		// With checkState false, every child row at every depth is deleted before the parent
		// itself is deleted.
		this.processDeleteSubEntity(context, dynamicEntity, false);
		if (dynamicEntity != null) {
			TRANSFER transfer = getTransfer(dynamicEntity);
			if (transfer != null) {
				getEntityDao().delete(transfer.toPO(dynamicEntity));
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		} else {
			throw new DynamicEntityException("要删除的数据为空");
		}
	}

	public void deleteList(IEcpDataContext context,
			List<VO> dynamicEntities) {
		if (dynamicEntities != null && dynamicEntities.size() > 0) {
			for (VO vo : dynamicEntities) {
				this.processDeleteSubEntity(context, vo, false);
			}
			if (dynamicEntities.get(0) != null) {
				TRANSFER transfer = getTransfer(dynamicEntities.get(0));
				if (transfer != null) {
					getEntityDao().delete(transfer.toPO(dynamicEntities));
				} else {
					throw new DynamicEntityException("未找到相应的数据转换器");
				}
			} else {
				throw new DynamicEntityException("要删除的数据为空");
			}
		} else {
			throw new DynamicEntityException("要删除的数据为空");
		}
	}

	public void deleteByKey(IEcpDataContext context, String classId,
			String typeId, Serializable primaryKey) {

		String entityName = GeneralDynamicEntityUtil.getEntityName(
				classId, typeId);
		PO po = getEntityDao().find(entityName,
				primaryKey);
		// Works on persistent entities rather than VOs. The children of the found entity are
		// deleted depth-first before the entity itself.
		this.processDeleteSubEntity(po);
		getEntityDao().delete(po);

	}

	public void save(IEcpDataContext context, VO dynamicEntity) {
		if (dynamicEntity != null) {
			int state = dynamicEntity.getModelState();
			// Example: a VO whose only state is a change in its child rows fails isNew and
			// isModify but passes isModifySub. It goes to update, so its deleted children are
			// purged. A state that matches none of the checks raises an exception.
			if (DataModelState.isNew(state)) {
				this.add(context, dynamicEntity);
			} else if (!DataModelState.isNew(state)
					&& (DataModelState.isModify(state) || DataModelState
							.isModifySub(state))) {
				this.update(context, dynamicEntity);
			} else if (DataModelState.isDelete(state)) {
				this.delete(context, dynamicEntity);
			} else {
				throw new DynamicEntityException("要保存的数据状态错误");
			}
		} else {
			throw new DynamicEntityException("要保存的数据为空");
		}
	}

	public void saveList(IEcpDataContext context,
			List<VO> dynamicEntities) {
		// The same input is split by state into three groups. Inserts run first, then updates,
		// then deletes, each as one batch call, and empty groups are skipped.
		List<VO> addList = DataModelUtil.getNewList(dynamicEntities);
		List<VO> updateList = DataModelUtil
				.getModifiedListIncludeSub(dynamicEntities);
		List<VO> deleteList = DataModelUtil.getDeletedList(dynamicEntities);
		if (addList != null && addList.size() > 0) {
			this.addList(context, addList);
		}
		if (updateList != null && updateList.size() > 0) {
			this.updateList(context, updateList);
		}
		if (deleteList != null && deleteList.size() > 0) {
			this.deleteList(context, deleteList);
		}
	}

	public VO findOrNew(IEcpDataContext context, String classId,
			String typeId, Serializable key) {
		String entityName = GeneralDynamicEntityUtil.getEntityName(
				classId, typeId);
		PO po = getEntityDao().find(entityName, key);
		// A found entity is converted to a VO. When none is found, a fresh VO is built from the
		// class registered for classId and typeId, so a missing row yields an empty model instead
		// of null.
		if (po != null) {
			TRANSFER transfer = getTransfer(po);
			if (transfer != null) {
				return transfer.toVO(po);
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		} else {
			VO vo = null;
			try {
				// The registered class needs an accessible no-argument constructor. Any
				// instantiation failure is logged and wrapped in GeneralRoleException.
				vo = (VO) TopicExtAccess.getEntityClass(classId, typeId)
						.newInstance();
			} catch (Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("无法实例化VO模型，请检查！");
				}
				throw new GeneralRoleException(e);
			}
			return vo;
		}
	}

	public ComplexValueObject<VO> findOrNewWithOption(
			IEcpDataContext context, String classId, String typeId,
			Serializable key, FindOption option) {
		// option is not consulted. The wrapper is always created around the found or new model.
		VO model = this.findOrNew(context, classId, typeId, key);
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}

	/**
	 * 
	 * 在进行修改操作时，处理删除的子功能明细
	 * 
	 * @param context
	 * @param dynamicEntity
	 * @param checkState
	 */
	@SuppressWarnings("unchecked")
	private void processDeleteSubEntity(IEcpDataContext context,
			VO dynamicEntity, boolean checkState) {
		// Every property holding a List is treated as a child list. For a DataArrayList with a
		// non-empty deleted list, those deleted rows are visited, and on the delete path every row
		// of the list as well; otherwise every row of the list is.
		if (dynamicEntity != null) {
			// The VO is iterated as property entries, and each element is cast to a Map.Entry of
			// property name to value.
			Iterator<?> its = dynamicEntity.iterator();
			while (its.hasNext()) {
				Map.Entry<String, Object> mapEntry = (Map.Entry<String, Object>) its
						.next();
				Object entryValue = mapEntry.getValue();
				if (entryValue != null
						&& List.class.isAssignableFrom(entryValue.getClass())) {
					if (DataArrayList.class.isAssignableFrom(entryValue
							.getClass())) {
						// Example: on update, a child list with two live rows and one row in its
						// deleted list sends only that deleted row down. The two live rows are not
						// searched for grandchildren. On delete, the deleted list is processed
						// first and then every live row as well.
						if (((DataArrayList<?>) entryValue).getDeletedList() != null
								&& ((DataArrayList<?>) entryValue)
										.getDeletedList().size() > 0) {
							Iterator<DynamicValueObject> iter = ((DataArrayList<DynamicValueObject>) entryValue)
									.getDeletedList().iterator();
							this.processDelMutilLevelSubEntity(context, checkState, iter);
							if (!checkState) {
								this.processDelMutilLevelSubEntity(context, checkState,
										((List<DynamicValueObject>) entryValue).iterator());
							}
						} else {
							Iterator<DynamicValueObject> iter = ((List<DynamicValueObject>) entryValue)
									.iterator();
							this.processDelMutilLevelSubEntity(context, checkState, iter);
						}
					} else {
						Iterator<DynamicValueObject> iter = ((List<DynamicValueObject>) entryValue)
								.iterator();
						this.processDelMutilLevelSubEntity(context, checkState, iter);
					}
				}
			}
		}
	}

	/**
	 * 处理多层子实体列表级联删除
	 * @param context
	 * @param checkState
	 * @param iter
	 */
	private void processDelMutilLevelSubEntity(IEcpDataContext context,
			boolean checkState, Iterator<DynamicValueObject> iter) {
		while (iter.hasNext()) {
			DynamicValueObject subVO = iter.next();
			// On the update path, rows not marked deleted are kept but searched for deleted
			// children of their own. On the delete path (checkState false) every row is deleted.
			// A deleted row has its own child lists deleted first.
			if (checkState) {
				if (!DataModelState.isDelete(subVO.getModelState())) {
					this.processDeleteSubEntity(context, (VO)subVO, checkState);
					continue;
				}
			}
			// A row for which no transfer is found is skipped. It stays both in its list and in
			// the database.
			TRANSFER transfer = getTransfer(subVO);
			if (transfer != null) {
				// The row's own children are always purged with checkState false, so everything
				// beneath a deleted row goes, and it goes before the row itself.
				this.processDeleteSubEntity(context, (VO)subVO, false);
				getEntityDao().delete(
						transfer.toPO((VO) subVO));
				// Removing through the iterator drops the row from its list, or from the deleted
				// list, so the parent converted afterwards no longer references it.
				iter.remove();
			}
		}
	}

	/**
	 * 
	 * 在进行删除操作时，处理删除的子功能明细
	 * 
	 * @param dynamicEntity
	 */
	@SuppressWarnings("unchecked")
	private void processDeleteSubEntity(PO dynamicEntity) {
		// Each Set-valued property is treated as a child collection. Its members are cleaned
		// recursively, deleted, and then removed from the set during iteration.
		if (dynamicEntity != null && dynamicEntity.iteratorProperties() != null) {
			Iterator<?> its = dynamicEntity.iteratorProperties();
			while (its.hasNext()) {
				Map.Entry<String, Object> mapEntry = (Map.Entry<String, Object>) its
						.next();
				Object entryValue = mapEntry.getValue();
				if (entryValue != null
						&& Set.class.isAssignableFrom(entryValue.getClass())) {
					Iterator<PO> iter = ((Set<PO>) entryValue)
							.iterator();
					while (iter.hasNext()) {
						PO subPO = iter.next();
						processDeleteSubEntity(subPO);
						getEntityDao().delete(subPO);
						// Removal goes through the iterator, which lets the set shrink while it is
						// being iterated.
						iter.remove();
					}
				}
			}
		}
	}

	@Override
	public List<VO> findAllWithPremission(String unit,
			String entityName, int page, int pageSize) {
		// entityName is used as given. No rows gives the immutable empty list rather than null.
		List<PO> poList = getEntityDao().findAllWithPremission(unit,
				entityName, page, pageSize);
		if (poList != null && poList.size() > 0) {
			TRANSFER transfer = getTransfer(poList.get(0));
			if (transfer != null) {
				return transfer.toVO(poList);
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		return Collections.emptyList();
	}
}
