/*
 * Writes and loads one business object type through an IEntityDAO. The DAO is injected via
 * setEntityDao or else built on each call as a BusinessEntityDao named from the class given to the
 * package-private constructor. save picks add, update or delete from the model's state flags, and
 * saveList splits a list by state and runs the adds, then the updates, then the deletes.
 * Single-record writes report a fixed count of one and list writes report the list size, without
 * reading any count from the DAO.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.domain.exception.GeneralRoleException;
import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.BusinessDataModelUtil;
import com.syrotro.ecp.service.dataaccess.IEntityDAO;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IPersistObject;

import java.io.Serializable;
import java.util.List;

/**
 * <p>
 * 业务领域基类
 * <p>
 */
@SuppressWarnings({"unchecked","rawtypes"})
public class GenDomainRole <BO extends AbstractBusinessObject, ACT extends IBusinessAction> implements IGenDomainRole <BO>{
		private static final IEcpLog LOG = EcpLogFactory.getLog(GenDomainRole.class);
		// Count returned by each single-record update, delete and deleteByKey, whatever the DAO
		// did.
		private static final int CHANGERECORD_NUM = 1;

		private IEntityDAO<BO> entityDao;
		private Class<BO> boCls;
		
		GenDomainRole(Class<BO> cls){
			this.boCls = cls;
		}
		
		public GenDomainRole(){}
		
		/**
		 * 设置entityDao
		 * @param entityDao
		 */
		public void setEntityDao(IEntityDAO<BO> entityDao) {
			this.entityDao = entityDao;
		}

		public IEntityDAO<BO> getEntityDao() {
			if(null == entityDao){
				return new BusinessEntityDao<BO>(this.getBOClass().getName());
			}
			return entityDao;
		}

		public Class<BO> getBOClass() {
			return this.boCls;
		}

		/**
		 * 创建新增功能
		 * @param model 新增的模型
		 */
		@Override
		public void add(IEcpDataContext context, BO model) {
			this.getEntityDao().persist(model);
		}

		/**
		 * 批量新增
		 * @param modelList
		 */
		@Override
		public void addList(IEcpDataContext context, List<BO> modelList){
			this.getEntityDao().persist(modelList);
		}
		
		/**
		 * 实体模型需要修改功能
		 * @param model 需要修改的模型
		 */
		@Override
		public int update(IEcpDataContext context, BO model) {
			this.getEntityDao().update(model);
			return GenDomainRole.CHANGERECORD_NUM;
		}

		/**
		 * 批量修改
		 * @param modelList
		 * @return
		 */
		@Override
		public int updateList(IEcpDataContext context, List<BO> modelList){
			this.getEntityDao().update(modelList);
			// Number of models passed in, not a count read from the DAO.
			return modelList.size();
		}
		
		/**
		 * 删除模型
		 * @param model 需要删除的模型
		 */
		@Override
		public int delete(IEcpDataContext context, BO model) {
			// The cast to IPersistObject passes the model to the DAO's delete as an object, unlike
			// deleteByKey, which passes a bare key.
			this.getEntityDao().delete((IPersistObject) model);
			return GenDomainRole.CHANGERECORD_NUM;
		}

		@Override
		public int deleteByKey(IEcpDataContext context, Serializable key)  {
			this.getEntityDao().delete(key);
			return GenDomainRole.CHANGERECORD_NUM;
		}
		
		/**
		 * 批量删除
		 * @param modelList
		 * @return
		 */
		@Override
		public int deleteList(IEcpDataContext context, List<BO> modelList){
			this.getEntityDao().delete(modelList);
			return modelList.size();
		}
		
		/**
		 * 保存模型
		 * @param model要保存的模型
		 */
		@Override
		public void save(IEcpDataContext context, BO model) {
			if(null != model){
				int state = model.getModelState();
				// States are tested in order: new wins over any other flag, then modify or
				// modify-sub leads to update, then delete. Any other state, like a null model,
				// only logs a warning when warn logging is enabled.
				if(DataModelState.isNew(state)){
					this.add(context, model);
				}else if(!DataModelState.isNew(state) && (DataModelState.isModify(state) || DataModelState.isModifySub(state))){
					this.update(context, model);
				}else if(DataModelState.isDelete(state)){
					this.delete(context, model);
				}else if(LOG.isWarnEnabled()){
					LOG.warn("要保存的数据传入的模型状态不正确，不执行数据保存操作。");
				}
			}else if(LOG.isWarnEnabled()){
				LOG.warn("要保存的数据为空，不执行数据保存操作。");
			}
		}
		
		/**
		 * 批量修改数据
		 * @param modelList
		 */
		@Override
		public void saveList(IEcpDataContext context, List<BO> modelList){
			// 按模型状态拆分：4 新增，8 修改，2 删除
			List<BO> addList = BusinessDataModelUtil.getChangeList(modelList, DataModelState.NEW);
			List<BO> updateList = BusinessDataModelUtil.getChangeList(modelList, DataModelState.MODIFY);
			List<BO> deleteList = BusinessDataModelUtil.getChangeList(modelList, DataModelState.DELETE);
			
			// Null or empty groups are skipped, so the DAO is not called for a state with no
			// models.
			if((null != addList) && (addList.size()>0)){
				this.addList(context, addList);
			}
			if((null != updateList) && (updateList.size() > 0)){
				this.updateList(context, updateList);
			}
			if((null != deleteList) && (deleteList.size()>0)){
				this.deleteList(context, deleteList);
			}
		}
		
		@Override
		public BO findOrNew(IEcpDataContext context, Serializable key){
			// When no record exists for the key, a new unsaved instance is built through the BO
			// class's no-argument constructor, and a failure there is rethrown as
			// GeneralRoleException.
			BO model = this.getEntityDao().find(key);
			if(null == model){
				try {
					model = getBOClass().newInstance();
				} catch (Exception e) {
					throw new GeneralRoleException(e);
				}
			}
			return model;
		}
		
		@Override
		public ComplexValueObject<BO> findOrNewWithOption(IEcpDataContext context, Serializable key, FindOption option){
			BO model = this.findOrNew(context, key);
			ComplexValueObject<BO> valueObj = new ComplexValueObject<BO>();
			valueObj.setValueObject(model);
			return valueObj;
		}
	}
