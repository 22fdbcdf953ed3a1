/*
 * Converts dynamic value objects to and from persistence entities and hands the persistence work
 * to a role object, keeping deletion of child objects in step with the parent. Each write method
 * checks its input, picks a transfer from an entity instance, converts with it and passes the
 * result to the role. Each finder asks the role first, converts what comes back, then applies the
 * requested classId and typeId to the results. Updates and deletes first walk the object's list
 * properties through processDeleteSubEntity, which deletes children before the parent is written.
 * save and saveAll route objects to add, update or delete by their model state.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.Context;
import com.syrotro.ecp.core.framework.collections.DataArrayList;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.AbstractDynamicValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.IDynamicCommonTransfer;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.core.framework.tool.DynamicEntityUtil;
import com.syrotro.ecp.service.entity.CommonDynamicEntity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicCommonContext<DVO extends AbstractDynamicValueObject,DPO extends CommonDynamicEntity,DYNAMICROLE extends IDynamicCommonRole<DPO>> implements IDynamicCommonContext<DVO> {

	/**
	 * Role that makes the actual persistence calls; it is injected through setDynamicRole or
	 * created on first use by getDynamicRole.
	 */
	protected DYNAMICROLE dynamicRole;

	public void setDynamicRole(DYNAMICROLE dynamicRole){
		this.dynamicRole = dynamicRole;
	}

	public DYNAMICROLE getDynamicRole(){
		// Creates a default DynamicCommonRole once, on first use, if none was injected; a later
		// setDynamicRole call replaces it. The cast to DYNAMICROLE is unchecked and is not
		// verified here.
		if(this.dynamicRole == null){
			this.dynamicRole = (DYNAMICROLE) new DynamicCommonRole<DPO, IDynamicCommonDAO>();
		}
		return this.dynamicRole;
	}

	@SuppressWarnings("rawtypes")
	public IDynamicCommonTransfer<DVO,DPO> getTransfer(Object entity){
		// TransferAccess resolves the converter from the runtime object passed in, so the same
		// method serves both value objects and loaded entities.
		return (IDynamicCommonTransfer<DVO,DPO>)TransferAccess.getTransferByEntity(entity);
	}

	public void setTransfer(IDynamicCommonTransfer<DVO,DPO> transfer){
	}

	@Context
	public void add(IEcpDataContext context,DVO dynamicEntity) {
		if(dynamicEntity == null){
			throw new DynamicEntityException("要新增的数据为空");
		}
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntity);
		// A null transfer means no converter exists for this object, and it is reported as
		// DynamicEntityException rather than passed on.
		if(transfer != null){
			// Passes true, the same flag the finders without NotIncludeSub use; the NotIncludeSub
			// variants pass false.
			getDynamicRole().add(transfer.toPO(dynamicEntity,true));
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public void addAll(IEcpDataContext context,List<DVO> dynamicEntities) {
		if(dynamicEntities == null || dynamicEntities.size() <= 0){
			throw new DynamicEntityException("要新增的数据为空");
		}else if(dynamicEntities.get(0) == null){
			throw new DynamicEntityException("要新增的数据为空");
		}
		// Only the first element picks the transfer, so the list is expected to hold one kind of
		// object; a null at a later position is not checked here.
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntities.get(0));
		if(transfer != null){
			getDynamicRole().addAll(transfer.toPO(dynamicEntities,true));
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public void update(IEcpDataContext context,DVO dynamicEntity) {
		// Child deletions are issued before the null check and before the parent update. A null
		// object makes the helper do nothing, so the exception below still fires. Passing true
		// deletes only children marked deleted, plus DataArrayList deleted lists, and recurses
		// into the rest.
		processDeleteSubEntity(context,dynamicEntity,true);
		if(dynamicEntity == null){
			throw new DynamicEntityException("要修改的数据为空");
		}
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntity);
		if(transfer != null){
			getDynamicRole().update(transfer.toPO(dynamicEntity,true));
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public void updateAll(IEcpDataContext context,List<DVO> dynamicEntities) {
		if(dynamicEntities == null || dynamicEntities.size() <= 0){
			throw new DynamicEntityException("要修改的数据为空");
		}
		for(DVO dynamicEntity : dynamicEntities){
			// Every element is walked for child deletions before element 0 is checked for null;
			// null elements are skipped by the helper.
			processDeleteSubEntity(context,dynamicEntity,true);
		}
		if(dynamicEntities.get(0) == null){
			throw new DynamicEntityException("要修改的数据为空");
		}
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntities.get(0));
		if(transfer != null){
			getDynamicRole().updateAll(transfer.toPO(dynamicEntities,true));
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public void delete(IEcpDataContext context,DVO dynamicEntity) {
		// false makes the helper delete every child found in list properties, not only those
		// marked deleted, so the parent goes together with all its list children.
		processDeleteSubEntity(context,dynamicEntity,false);
		if(dynamicEntity == null){
			throw new DynamicEntityException("要删除的数据为空");
		}
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntity);
		if(transfer != null){
			getDynamicRole().delete(transfer.toPO(dynamicEntity,true));
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public void deleteAll(IEcpDataContext context,List<DVO> dynamicEntities) {
		if(dynamicEntities == null || dynamicEntities.size() <= 0){
			throw new DynamicEntityException("要删除的数据为空");
		}else{
			for(DVO dynamicEntity : dynamicEntities){
				processDeleteSubEntity(context,dynamicEntity,false);
			}
			if(dynamicEntities.get(0) == null){
				throw new DynamicEntityException("要删除的数据为空");
			}
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(dynamicEntities.get(0));
			if(transfer != null){
				getDynamicRole().deleteAll(transfer.toPO(dynamicEntities,true));
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public void deleteByKey(IEcpDataContext context,String classId, String typeId, Serializable primaryKey) {
		// Goes straight to the role by key; no child objects are visited, because no value object
		// is loaded.
		getDynamicRole().deleteByKey(classId, typeId, primaryKey);
	}

	@Context
	public void deleteByKeyMap(IEcpDataContext context,String classId, String typeId, Map<String, Object> keys) {
		getDynamicRole().deleteByKeyMap(classId, typeId, keys);
	}

	@Context
	public DVO find(IEcpDataContext context,String classId, String typeId, Serializable primaryKey) {
		DPO entity = getDynamicRole().find(classId, typeId, primaryKey);
		if(entity == null){
			return null;
		}else{
			// The transfer is resolved from the loaded entity. A missing row returned null above
			// instead of throwing.
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entity);
			if(transfer != null){
				DVO vo = transfer.toVO(entity,true);
				DynamicEntityUtil.processClassIdAndTypeId(vo,classId,typeId);
				return vo;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public DVO findNotIncludeSub(IEcpDataContext context,String classId, String typeId, Serializable primaryKey) {
		DPO entity = getDynamicRole().find(classId, typeId, primaryKey);
		if(entity == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entity);
			if(transfer != null){
				// Same lookup as find, but converts with false.
				DVO vo = transfer.toVO(entity,false);
				DynamicEntityUtil.processClassIdAndTypeId(vo,classId,typeId);
				return vo;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public DVO findByKeyMap(IEcpDataContext context,String classId, String typeId, Map<String, Object> keys) {
		DPO entity = getDynamicRole().findByKeyMap(classId, typeId, keys);
		if(entity == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entity);
			if(transfer != null){
				DVO vo = transfer.toVO(entity,true);
				DynamicEntityUtil.processClassIdAndTypeId(vo,classId,typeId);
				return vo;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public DVO findByKeyMapNotIncludeSub(IEcpDataContext context,String classId, String typeId, Map<String, Object> keys) {
		DPO entity = getDynamicRole().findByKeyMap(classId, typeId, keys);
		if(entity == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entity);
			if(transfer != null){
				DVO vo = transfer.toVO(entity,false);
				DynamicEntityUtil.processClassIdAndTypeId(vo,classId,typeId);
				return vo;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public List<DVO> findAll(IEcpDataContext context,String classId, String typeId,int page,int pageSize) {
		List<DPO> entityList = getDynamicRole().findAll(classId, typeId,page,pageSize);
		// An empty result is returned as null, not as an empty list, and so is a list whose first
		// element is null. The whole page is then converted with the transfer of its first entity.
		if(entityList == null || entityList.size() <= 0){
				return null;
		}else if(entityList.get(0) == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entityList.get(0));
			if(transfer != null){
				List<DVO> voList = transfer.toVO(entityList,true);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public List<DVO> findAllNotIncludeSub(IEcpDataContext context,String classId, String typeId,int page,int pageSize) {
		List<DPO> entityList = getDynamicRole().findAll(classId, typeId,page,pageSize);
		if(entityList == null || entityList.size() <= 0){
				return null;
		}else if(entityList.get(0) == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entityList.get(0));
			if(transfer != null){
				List<DVO> voList = transfer.toVO(entityList,false);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public List<DVO> findByExample(IEcpDataContext context,String classId, String typeId, DVO example, int page, int pageSize) {
		// The transfer comes from the example object. The same transfer turns the example into a
		// query entity and the results back into value objects.
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(example);
		if(transfer != null){
			List<DPO> entityList = getDynamicRole().findByExample(classId, typeId, transfer.toPO(example,true), page, pageSize);
			if(entityList == null || entityList.size() <= 0){
				return null;
			}else if(entityList.get(0) == null){
				return null;
			}else{
				List<DVO> voList = transfer.toVO(entityList,true);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public List<DVO> findByExampleNotIncludeSub(IEcpDataContext context,String classId, String typeId, DVO example, int page, int pageSize) {
		IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(example);
		if(transfer != null){
			List<DPO> entityList = getDynamicRole().findByExample(classId, typeId, transfer.toPO(example,true), page, pageSize);
			if(entityList == null || entityList.size() <= 0){
				return null;
			}else if(entityList.get(0) == null){
				return null;
			}else{
				List<DVO> voList = transfer.toVO(entityList,false);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}
		}else{
			throw new DynamicEntityException("未找到相应的数据转换器");
		}
	}

	@Context
	public List<DVO> findByFilters(IEcpDataContext context,String classId, String typeId, String filters, int page, int pageSize) {
		List<DPO> entityList = getDynamicRole().findByFilters(classId, typeId, filters, page, pageSize);
		if(entityList == null || entityList.size() <= 0){
			return null;
		}else if(entityList.get(0) == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entityList.get(0));
			if(transfer != null){
				List<DVO> voList = transfer.toVO(entityList,true);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	@Context
	public List<DVO> findByFiltersNotIncludeSub(IEcpDataContext context,String classId, String typeId, String filters, int page, int pageSize) {
		List<DPO> entityList = getDynamicRole().findByFilters(classId, typeId, filters, page, pageSize);
		if(entityList == null || entityList.size() <= 0){
			return null;
		}else if(entityList.get(0) == null){
			return null;
		}else{
			IDynamicCommonTransfer<DVO,DPO> transfer = getTransfer(entityList.get(0));
			if(transfer != null){
				List<DVO> voList = transfer.toVO(entityList,false);
				DynamicEntityUtil.processClassIdAndTypeId(voList,classId,typeId);
				return voList;
			}else{
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
	}

	
	public List<DVO> findByEntityItemConditions(IEcpDataContext context,String classId, String typeId, List<ItemCondition> entityItemConditions, int page, int pageSize) {
		return null;
	}
	
	public List<DVO> findByEntityItemConditionsNotIncludeSub(IEcpDataContext context,String classId, String typeId, List<ItemCondition> entityItemConditions, int page, int pageSize) {
		return null;
	}

	@Context
	public void save(IEcpDataContext context, DVO dynamicEntity) {
		if(dynamicEntity != null){
			// Branch order settles overlapping states: a new object is always added. A state that
			// reports both modified and deleted takes the update path, because that test comes
			// first. Anything matching none of the three is rejected.
			int modelState = dynamicEntity.getModelState();
			if(DataModelState.isNew(modelState)){
				add(context,dynamicEntity);
			}else if(!DataModelState.isNew(modelState) && (DataModelState.isModify(modelState) || DataModelState.isModifySub(modelState))){
				update(context,dynamicEntity);
			}else if(DataModelState.isDelete(modelState)){
				delete(context,dynamicEntity);
			}else{
				throw new DynamicEntityException("要保存的数据状态错误");
			}
		}else{
			throw new DynamicEntityException("要保存的数据为空");
		}
	}

	@Context
	public void saveAll(IEcpDataContext context, List<DVO> dynamicEntities) {
		// Objects are split into three lists by state and written in the order add, update,
		// delete. The size checks keep the bulk methods from throwing on an empty group.
		List<DVO> addList = DataModelUtil.getNewList(dynamicEntities);
		List<DVO> updateList = DataModelUtil.getModifiedListIncludeSub(dynamicEntities);
		List<DVO> deleteList = DataModelUtil.getDeletedList(dynamicEntities);
		if(addList != null && addList.size() > 0){
			addAll(context,addList);
		}
		if(updateList != null && updateList.size() > 0){
			updateAll(context,updateList);
		}
		if(deleteList != null && deleteList.size() > 0){
			deleteAll(context,deleteList);
		}
	}

	// Deletes sub entities held in list properties: the deleted list of a DataArrayList,
	// or (for plain lists) entries marked deleted; when checkState is false, all entries of either.
	private void processDeleteSubEntity(IEcpDataContext context,DVO dynamicEntity,boolean checkState){
		if(dynamicEntity != null){
			Iterator<Map.Entry<String,Object>> properties = dynamicEntity.iteratorProperties();
			while(properties.hasNext()){
				Map.Entry<String,Object> mapEntry = properties.next();
				Object entryValue = mapEntry.getValue();
				// Only list-valued properties are examined; other values, including single child
				// objects, are left alone.
				if(entryValue != null && List.class.isAssignableFrom(entryValue.getClass())){
					if(DataArrayList.class.isAssignableFrom(entryValue.getClass())){
						// The deleted list of a DataArrayList is removed in bulk. Since deleteAll
						// calls this helper with false, the list children of those objects go too.
						if(((DataArrayList<DVO>)entryValue).getDeletedList() != null && ((DataArrayList<DVO>)entryValue).getDeletedList().size() > 0){
							deleteAll(context,((DataArrayList<DVO>)entryValue).getDeletedList());
						}
					}
					// Plain lists are always scanned. A DataArrayList is scanned only when
					// checkState is false, because in the update case its removals were handled
					// just above.
					if(!checkState || !DataArrayList.class.isAssignableFrom(entryValue.getClass())){
						Iterator<AbstractDynamicValueObject> iter = ((List<AbstractDynamicValueObject>)entryValue).iterator();
						while(iter.hasNext()){
							// A list property whose elements are not AbstractDynamicValueObject
							// instances fails here with ClassCastException.
							DVO subVO = (DVO) iter.next();
							// With checkState, a child not marked deleted is searched recursively
							// for deeper deletions. A child marked deleted, or any child when
							// checkState is false, is deleted and removed through the iterator, so
							// it is gone from the parent's list when the parent is converted.
							// Example: an update on a parent whose plain list holds A (modified)
							// and B (deleted) recurses into A, deletes B and leaves the list as
							// [A].
							if(checkState && !DataModelState.isDelete(subVO.getModelState())){
								processDeleteSubEntity(context,subVO,checkState);
							}else{
								delete(context,subVO);
								iter.remove();
							}
						}
					}
				}
			}
		}
	}
}
