/*
 * Creates, updates, deletes, saves and looks up dynamic value objects by converting each one to
 * its persistent form through a transfer and passing the result to a DAO. The transfer is the
 * injected one or, if none is set, is looked up per entity, and list operations choose it from the
 * first element only. Before an update or delete, child lists inside the value object are walked
 * so that deleted children are removed through the same DAO first. Orbit value objects get their
 * orbit data initialized or updated before conversion.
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
import com.syrotro.ecp.core.framework.model.IOrbitValueObject;
import com.syrotro.ecp.core.framework.model.IValueObjectTransfer;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.core.framework.tool.GeneralDynamicEntityUtil;
import com.syrotro.ecp.core.framework.tool.OrbitModelUtil;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title:GeneralDynamicRole</p>
 * <p>Description:领域层通用动态角色</p>
 */
public class GeneralDynamicRole<VO extends DynamicValueObject, PO extends DynamicEntity, DAO extends IGeneralDynamicDao<PO>, TRANSFER extends IValueObjectTransfer<VO, PO>> implements IGeneralDynamicRole<VO> {
	private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralDynamicRole.class);

	/** 对象转换器 */
	private TRANSFER entityTransfer;

	public void setTransfer(TRANSFER transfer) {
		this.entityTransfer = transfer;
	}
	
	/**
	 * Returns the injected transfer whenever one is set, ignoring the argument. Only when the
	 * field is null is a transfer looked up from TransferAccess by the given entity. A null result
	 * makes the public methods throw, but in the child-deletion walk that child is simply skipped.
	 */
	public TRANSFER getTransfer(Object entity){
		if(entityTransfer == null){
			return (TRANSFER) TransferAccess.getTransferByEntity(entity);
		}
		return entityTransfer;
	}
	/** DAO */
	private DAO entityDao;
	
	public void setEntityDao(DAO newentityDao) {
		this.entityDao = newentityDao;
	}
	public DAO getEntityDao() {
		return entityDao;
	}
	public Class<VO> getVOClass(){
		return null;
	}
	/**
	 * 新增方法
	 * @param dynamicEntity 要新增的对象
	 */
	public void add(IEcpDataContext context, VO dynamicEntity){
		// A null value object throws DynamicEntityException. Orbit data is initialized on the
		// value object before toPO, so conversion sees the initialized object.
		if(dynamicEntity != null){
			TRANSFER transfer=getTransfer(dynamicEntity);
			if(transfer!=null){
				if (dynamicEntity instanceof IOrbitValueObject){
					OrbitModelUtil.initOrbitData(context, (IOrbitValueObject) dynamicEntity);
				}
				getEntityDao().persist(transfer.toPO(dynamicEntity));
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		else
			throw new DynamicEntityException("要新增的数据为空");
	}
	
	/**
	 * 新增多个对象
	 * @param dynamicEntities 要新增的对象列表
	 */
	@Override
	public void addList(IEcpDataContext context, List<VO> dynamicEntities) {
		// Null and empty lists both throw. The transfer and the orbit test come from the first
		// element only, so the list must hold one kind of object. If the first element is an
		// IOrbitValueObject, every element is cast, and a later non-orbit element fails with
		// ClassCastException.
		if(dynamicEntities != null && dynamicEntities.size() > 0){
			TRANSFER transfer = getTransfer(dynamicEntities.get(0));
			if (transfer != null) {
				if (dynamicEntities.get(0) instanceof IOrbitValueObject) {
					List<IOrbitValueObject> dataList = new ArrayList<IOrbitValueObject>();
					for (VO vo : dynamicEntities) {
						dataList.add((IOrbitValueObject) vo);
					}
					OrbitModelUtil.initOrbitDatas(context, dataList);
				}
				getEntityDao().persist(transfer.toPO(dynamicEntities));
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		else
			throw new DynamicEntityException("要新增的数据为空");
	}

	/**
	 * 修改方法
	 * @param dynamicEntity 要修改的对象
	 */
	public void update(IEcpDataContext context, VO dynamicEntity){
		//处理删除从表
		processDeleteSubEntity(context, dynamicEntity, true);
		// Child deletions have already run above, before this null check. Passing true there
		// removes only children whose state is delete; other children are searched for deleted
		// descendants.
		if(dynamicEntity != null){
			TRANSFER transfer=getTransfer(dynamicEntity);
			if(transfer!=null){
				if (dynamicEntity instanceof IOrbitValueObject){
					OrbitModelUtil.updateOrbitData(context, (IOrbitValueObject) dynamicEntity);
				}
				getEntityDao().update(transfer.toPO(dynamicEntity));
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}else{
			throw new DynamicEntityException("要修改的数据为空");
		}
	}
	/**
	 * 多数据修改
	 * @param dynamicEntities 要修改的数据
	 */
	@Override
	public void updateList(IEcpDataContext context, List<VO> dynamicEntities) {
		if (dynamicEntities != null && dynamicEntities.size() > 0) {
			//处理删除从表
			for(VO vo : dynamicEntities){
				processDeleteSubEntity(context, vo, true);
			}
			// The first element decides the transfer, so a null there is rejected, although every
			// element's child deletions have already been carried out.
			if (dynamicEntities.get(0) != null) {
				TRANSFER transfer = getTransfer(dynamicEntities.get(0));
				if (transfer != null) {
					if (dynamicEntities.get(0) instanceof IOrbitValueObject) {
						List<IOrbitValueObject> dataList = new ArrayList<IOrbitValueObject>();
						for (VO vo : dynamicEntities) {
							dataList.add((IOrbitValueObject) vo);
						}
						OrbitModelUtil.updateOrbitDatas(context, dataList);
					}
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

	
	/**
	 * 删除方法
	 * @param dynamicEntity 要删除的对象
	 */
	public void delete(IEcpDataContext context, VO dynamicEntity){
		// Passing false removes every child in every list property, recursively, before the parent
		// row is deleted. Orbit data goes through updateOrbitData, not an init call.
		processDeleteSubEntity(context, dynamicEntity, false);
		if(dynamicEntity != null){
			TRANSFER transfer = getTransfer(dynamicEntity);
			if(transfer!=null){
				if (dynamicEntity instanceof IOrbitValueObject){
					OrbitModelUtil.updateOrbitData(context, (IOrbitValueObject) dynamicEntity);
				}
				getEntityDao().delete(transfer.toPO(dynamicEntity));
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}else
			throw new DynamicEntityException("要删除的数据为空");
	}
	
	/**
	 * 多数据删除
	 * @param dynamicEntities 要删除的数据
	 */
	@Override
	public void deleteList(IEcpDataContext context, List<VO> dynamicEntities) {
		if (dynamicEntities != null && dynamicEntities.size() > 0) {
			for(VO vo : dynamicEntities){
				processDeleteSubEntity(context, vo, false);
			}
			if(dynamicEntities.get(0)!=null){
				TRANSFER transfer = getTransfer(dynamicEntities.get(0));
				if (transfer != null) {
					if (dynamicEntities.get(0) instanceof IOrbitValueObject) {
						List<IOrbitValueObject> dataList = new ArrayList<IOrbitValueObject>();
						for (VO vo : dynamicEntities) {
							dataList.add((IOrbitValueObject) vo);
						}
						OrbitModelUtil.updateOrbitDatas(context, dataList);
					}
					getEntityDao().delete(transfer.toPO(dynamicEntities));
				} else {
					throw new DynamicEntityException("未找到相应的数据转换器");
				}
			}else{
				throw new DynamicEntityException("要删除的数据为空");
			}			
		} else {
			throw new DynamicEntityException("要删除的数据为空");
		}
	}

	
	/**
	 * Works on the persistent entity, with no transfer or orbit step. The entity name is built
	 * from the class and type ids, the row is loaded by key, its Set-valued children are deleted
	 * depth first, and then the row itself is deleted.
	 */
	public void deleteByKey(IEcpDataContext context, String classId, String typeId, Serializable primaryKey){

		String entityName = GeneralDynamicEntityUtil.getEntityName(
						classId, typeId);
		
		PO po = getEntityDao().find(entityName, primaryKey);
		processDeleteSubEntity(po);
		getEntityDao().delete(po);
	}
	
	/**
	 * 保存方法
	 * @param dynamicEntity  要保存的对象
	 */
	@Override
	public void save(IEcpDataContext context, VO dynamicEntity) {
		// The checks run in order. A state that tests as new is always added, even if it also
		// tests as modified or deleted. A modified state, or one with modified children, is
		// updated before the delete test is reached. Only a state matching none of the three
		// throws.
		if(dynamicEntity != null){
			int state = dynamicEntity.getModelState();
			if(DataModelState.isNew(state)){
				add(context, dynamicEntity);
			}else if(!DataModelState.isNew(state) && (DataModelState.isModify(state) || DataModelState.isModifySub(state))){
				update(context, dynamicEntity);
			}else if(DataModelState.isDelete(state)){
				delete(context, dynamicEntity);
			}else{
				throw new DynamicEntityException("要保存的数据状态错误");
			}

		}else{
			throw new DynamicEntityException("要保存的数据为空");
		}
	}
	
	/**
	 * 多数据保存
	 * @param dynamicEntities 要保存的数据
	 */
	@Override
	public void saveList(IEcpDataContext context, List<VO> dynamicEntities) {
		// DataModelUtil splits the input into new, modified-including-children and deleted
		// sublists, which are processed as adds, then updates, then deletes. A null or empty
		// sublist is skipped, because the list methods would throw on it.
		List<VO> addList=DataModelUtil.getNewList(dynamicEntities);
		List<VO> updateList=DataModelUtil.getModifiedListIncludeSub(dynamicEntities);
		List<VO> deleteList=DataModelUtil.getDeletedList(dynamicEntities);
		if(addList!=null&&addList.size()>0)
			addList(context, addList);
		
		if(updateList!=null&&updateList.size()>0)
			updateList(context, updateList);
		
		if(deleteList!=null&&deleteList.size()>0)
			deleteList(context, deleteList);
	}
	

	/**
	 * 查找或新建
	 * @param classId 类别ID
	 * @param typeId 类型ID
	 * @param key 主键
	 */
	public VO findOrNew(IEcpDataContext context, String classId, String typeId, Serializable key){

		// A row found by entity name and key is converted with toVO. When no row is found, a
		// fresh, unsaved instance of the class that TopicExtAccess gives for these ids is created
		// through its no-argument constructor. Any failure there is logged and wrapped in
		// GeneralRoleException.
		String entityName = GeneralDynamicEntityUtil.getEntityName(
				classId, typeId);
		
		PO po = getEntityDao().find(entityName, key);
		if(po != null){
			TRANSFER transfer = getTransfer(po);
			if(transfer != null){
				return transfer.toVO(po);
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}else{
			try {
				VO vo = (VO) TopicExtAccess.getEntityClass(classId, typeId).newInstance();
				return vo;
			} catch (Exception e) {
				if(LOG.isErrorEnabled()){
					LOG.error("无法实例化VO模型，请检查！");
				}
				throw new GeneralRoleException(e);
			}
		}
	}
	
	/**
	 * 查找或新建
	 * @param classId 类别ID
	 * @param typeId 类型ID
	 * @param key 主键
	 * @param option 查询选项
	 */
	@Override
	public ComplexValueObject<VO> findOrNewWithOption(IEcpDataContext context, String classId, String typeId, Serializable key, FindOption option) {
		// TODO 暂时仅用于查找或新建。
		VO model = findOrNew(context, classId, typeId, key);
		// The find option is not read; the result is findOrNew wrapped with only its value object
		// set.
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}
	
	/**
	 * 处理级联删除
	 * @param dynamicEntity
	 */
	private void processDeleteSubEntity(IEcpDataContext context, VO dynamicEntity, boolean checkState){
		// Only List-valued properties are examined. For a DataArrayList with removed rows, those
		// rows are handled first, and on a full delete the live rows are handled too. Any other
		// List, or a DataArrayList without removed rows, has its own elements walked.
		if(dynamicEntity != null){
			Iterator<Map.Entry<String, Object>> its = dynamicEntity.iterator();
			while(its.hasNext()){
				Map.Entry<String, Object> mapEntry = its.next();
				Object entryValue = mapEntry.getValue();
				if(entryValue != null  && List.class.isAssignableFrom(entryValue.getClass())){

					if(DataArrayList.class.isAssignableFrom(entryValue.getClass())){
						if(((DataArrayList)entryValue).getDeletedList()!=null && ((DataArrayList)entryValue).getDeletedList().size()>0){
							Iterator<DynamicValueObject> iter = ((DataArrayList)entryValue).getDeletedList().iterator();
							processDelMutilLevelSubEntity(context, checkState,
									iter);
							if(!checkState)
								processDelMutilLevelSubEntity(context, checkState,
										((List)entryValue).iterator());
						}else{
							Iterator<DynamicValueObject> iter = ((List)entryValue).iterator();
							processDelMutilLevelSubEntity(context, checkState,
									iter);
						}
					}else{
						Iterator<DynamicValueObject> iter = ((List)entryValue).iterator();
						processDelMutilLevelSubEntity(context, checkState, iter);
					}
				}
			}

		}
	}

	/** 递归处理多层次结构从表，有删除子表 */
	private void processDelMutilLevelSubEntity(IEcpDataContext context, boolean checkState,
			Iterator<DynamicValueObject> iter) {
		// Elements that are not DynamicValueObject are skipped. With checkState true, an element
		// not marked deleted is kept and only recursed into. Otherwise its whole subtree is
		// deleted first, then the element through the DAO, and the iterator removes it from the
		// in-memory collection. Without a transfer, the element is left alone.
		while(iter.hasNext()){
			Object o = iter.next();
			if(o instanceof DynamicValueObject){
				DynamicValueObject subVO = (DynamicValueObject) o;
				if(checkState && !DataModelState.isDelete(subVO.getModelState())){
					processDeleteSubEntity(context, (VO)subVO, checkState);
				}else{
					TRANSFER transfer = getTransfer(subVO);
					if (transfer != null) {
						processDeleteSubEntity(context, (VO)subVO, false);
						getEntityDao().delete(transfer.toPO((VO) subVO));
						iter.remove();
					}
				}
			}
		}
	}
	
	/** 处理删除从表-物理删除 */
	private void processDeleteSubEntity(PO dynamicEntity){
		// Deletes the children in each Set-valued property depth first: grandchildren go before
		// the child, and each child is removed from its set after its DAO delete. A null entity or
		// null property iterator stops the walk.
		if(dynamicEntity != null && dynamicEntity.iteratorProperties() != null){
			Iterator<Map.Entry<String, Object>> its = dynamicEntity.iteratorProperties();
			while(its.hasNext()){
				Map.Entry<String, Object> mapEntry = its.next();
				Object entryValue = mapEntry.getValue();
				if(entryValue != null  && Set.class.isAssignableFrom(entryValue.getClass())){
					
					Iterator<PO> iter = ((Set<PO>)entryValue).iterator();
					while(iter.hasNext()){
						PO  subPO = iter.next();
						processDeleteSubEntity(subPO);
						getEntityDao().delete(subPO);
						iter.remove();
					}
				}
			}

		}
	}

	/**
	 * The DAO applies paging and unit permission. A null or empty page yields an immutable empty
	 * list; otherwise the first row's transfer converts the whole page.
	 */
	@Override
	public List<VO> findAllWithPremission(String unit, String entityName, int page, int pageSize) {
		
		List<PO> poList = getEntityDao().findAllWithPremission(unit, entityName, page, pageSize);
		if(poList!=null&&poList.size()>0){
			TRANSFER transfer = getTransfer(poList.get(0));
			if (transfer != null) {
				return transfer.toVO(poList);
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}else{
			return Collections.emptyList();
		}
	}
}
