/*
 * Maps value objects to persistent entities through an injected transfer and sends each create,
 * update and delete to an injected DAO, so every write is a toPO conversion followed by one DAO
 * call. save picks the operation from the model's state flags. saveList splits a list by state and
 * then issues add, update and delete batches in that order. findOrNew reads through the DAO,
 * converts back with toVO, and falls back to a fresh instance of getVOClass. Both the transfer and
 * the DAO must be set before any operation, and the context argument is accepted but not consulted
 * in this class.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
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

import java.io.Serializable;
import java.util.List;

/**
 * 泛化的角色BEAN处理基础类
 *
 */
public class GeneralBizRole<VO extends AbstractValueObject, PO extends AbstractEntity, DAO extends IEntityDAO<PO>, TRANSFER extends AbstractValueObjectTransfer<VO, PO>> implements IGeneralBizRole<VO> {

	/**
	 * 日志实例.
	 */
	private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralBizRole.class);
	
	/**
	 * 影响数据条数.
	 */
	private static final int CHANGERECORD_NUM = 1;
	
	/**
	 * 数据实体VO和PO的转换类
	 */
	private TRANSFER entityTransfer;

	/**
	 * 泛型的entityDao变量
	 */
	private DAO entityDao;
	
	/**
	 * 设置实体转换类
	 * @param et
	 */
	public void setEntityTransfer(TRANSFER et) {
		this.entityTransfer = et;
	}
	
	/**
	 * 获取实体VO和PO的转换类
	 */
	public TRANSFER getEntityTransfer() {
		// Throws a RuntimeException instead of returning null, so every conversion path below
		// reports a missing setEntityTransfer call at once.
		if (entityTransfer == null) {
			throw new RuntimeException("请先调用超类的setEntityTransfer设置数据实体转换类.");

		}
		return this.entityTransfer;
	}
	
	
	public void setEntityDao(DAO newentityDao) {
		this.entityDao = newentityDao;
	}

	public DAO getEntityDao() {
		return entityDao;
	}

	/**
	 * 获取类型实例
	 */
	public Class<VO> getVOClass() {
		// Returns null in this class, and findOrNew calls newInstance on the result. A subclass
		// must override it with a class that has an accessible no-argument constructor for
		// findOrNew to create an empty VO.
		return null;
	}

	public void add(IEcpDataContext context, VO model) {
		getEntityDao().persist(getEntityTransfer().toPO(model));
	}

	public void addList(IEcpDataContext context, List<VO> modelList) {
		getEntityDao().persist(getEntityTransfer().toPO(modelList));
	}

	public int update(IEcpDataContext context, VO mode) {
		getEntityDao().update(getEntityTransfer().toPO(mode));
		// Reports the constant 1 rather than a count from the DAO; the list variants report the
		// list size in the same way.
		return CHANGERECORD_NUM;
	}

	public int updateList(IEcpDataContext context, List<VO> modelList) {
		getEntityDao().update(getEntityTransfer().toPO(modelList));
		return modelList.size();
	}

	public int delete(IEcpDataContext context, VO model) {
		getEntityDao().delete(getEntityTransfer().toPO(model));
		return CHANGERECORD_NUM;
	}
	
	public int deleteByKey(IEcpDataContext context, Serializable key) {
		getEntityDao().delete(key);
		return CHANGERECORD_NUM;
	}

	public int deleteList(IEcpDataContext context, List<VO> modelList) {
		getEntityDao().delete(getEntityTransfer().toPO(modelList));
		return modelList.size();
	}

	public void save(IEcpDataContext context, VO model) {
		if (model != null) {
			int state = model.getModelState();
			// Checks run in the order new, modified (including sub-object modification), deleted.
			// A state for which both isModify and isDelete hold is therefore updated, not deleted.
			if (DataModelState.isNew(state)) {
				add(context, model);
			} else if (!DataModelState.isNew(state)
					&& (DataModelState.isModify(state) || DataModelState.isModifySub(state))) {
				update(context, model);
			} else if (DataModelState.isDelete(state)) {
				delete(context, model);
			} else {
				// Any state matching none of the three predicates is skipped with only a warning,
				// without an exception.
				if (LOG.isWarnEnabled()) {
					LOG.warn("要保存的数据传入的模型状态不正确，不执行数据保存操作。");
				}
			}
		} else {
			if (LOG.isWarnEnabled()) {
				LOG.warn("要保存的数据为空，不执行数据保存操作。");
			}
		}
	}

	public void saveList(IEcpDataContext context, List<VO> modelList) {
		// 按模型状态拆分: 4 新增, 8 修改, 2 删除
		List<VO> addList = DataModelUtil.getChangeList(modelList, DataModelState.NEW);
		List<VO> updateList = DataModelUtil.getChangeList(modelList, DataModelState.MODIFY);
		List<VO> deleteList = DataModelUtil.getChangeList(modelList, DataModelState.DELETE);
		// Each bucket is written only when it is non-null and non-empty, and inserts run before
		// updates and deletes. For example, a list with two new rows and one deleted row yields
		// one addList call with two models and one deleteList call with one.
		if (addList != null && addList.size() > 0) {
			addList(context, addList);
		}
		if (updateList != null && updateList.size() > 0) {
			updateList(context, updateList);
		}
		if (deleteList != null && deleteList.size() > 0) {
			deleteList(context, deleteList);
		}
	}   
	 
	@SuppressWarnings("unchecked")
	public VO findOrNew(IEcpDataContext context, Serializable key) {
		VO model = getEntityTransfer().toVO(getEntityDao().find(key));
		// A null result from toVO triggers the fallback, and any failure while instantiating,
		// including a null class, is rethrown as GeneralRoleException.
		if (model == null) {
			try {
				return getVOClass().newInstance();
			} catch (Exception e) {
				throw new GeneralRoleException(e);
			}
		}
		return model;
	}
	
	/**
	 * 查找或新建数据, 并封装为复合值对象.
	 * @param context
	 * @param key
	 * @param option 查询选项
	 * @return
	 */
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, Serializable key, FindOption option) {
		// Wraps the found or newly created VO as the value object of a new ComplexValueObject.
		VO model = findOrNew(context, key);
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}

}
