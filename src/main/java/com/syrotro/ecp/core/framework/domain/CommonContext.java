/*
 * Generic service for value objects: each write converts VOs to entities with the TRANSFER and
 * hands them to the ROLE, and each read asks the ROLE and converts the entities back. Both
 * collaborators must be injected through their setters before any operation, because the getters
 * throw when either is unset. save and saveAll choose add, update or delete from each object's
 * model state, and the class-level @Transactional wraps public calls in transactions.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.DataModelState;
import com.syrotro.ecp.core.framework.model.IValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.tool.DataModelUtil;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.tool.ClassUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 通用上下文服务实现类
 *
 */
@Transactional
public class CommonContext<VO extends AbstractValueObject,PO extends AbstractEntity,ROLE extends ICommonRole<PO>,TRANSFER extends IValueObjectTransfer<VO,PO>> implements ICommonContext<VO>{

	/**
	 * Every persistence call goes through this role via getEntityRole.
	 */
	private ROLE entityRole;
	/**
	 * Converts between VO and PO in both directions, singly and as lists.
	 */
	private TRANSFER entityTransfer;
	
    public void setEntityTransfer(TRANSFER transfer){
    	this.entityTransfer = transfer;
    }
    /**
     * Fails fast with a RuntimeException rather than returning null, so a missing injection
     * surfaces at the first call.
     */
    public TRANSFER getEntityTransfer(){
    	if(this.entityTransfer==null){
    		throw new RuntimeException("请先调用超类的setEntityTransfer设置数据实体转换类.");
    	}
    	return this.entityTransfer;
    }
    public void setEntityRole(ROLE entityRole){
    	this.entityRole = entityRole;
    }
    /**
     * Same check as getEntityTransfer: an unset role means a RuntimeException on first use.
     */
    public ROLE getEntityRole(){
    	if(this.entityRole==null){
    		throw new RuntimeException("请先调用超类的setEntityRole注入数据实体角色类.");
    	}
    	return this.entityRole;
    }
	/**
	 * 增加单个实体对象
	 * @param entity
	 */
	@Override
	public void add(VO entity) {
		// Conversion runs first, so a transfer failure leaves the role untouched.
		getEntityRole().add(this.getEntityTransfer().toPO(entity));
	}
	
	/**
	 * 批量增加实体对象
	 * @param entities
	 */
	@Override
	public void addAll(List<VO> entities) {
		// Converts the whole list in one toPO call and passes the result to the role in one add
		// call.
		getEntityRole().add(this.getEntityTransfer().toPO(entities));
	}

	/**
	 * 更新单个实体对象
	 */
	@Override
	public void update(VO entity) {
		getEntityRole().update(this.getEntityTransfer().toPO(entity));
	}
	
	/**
	 * 批量更新实体对象
	 * @param entities
	 */
	@Override
	public void updateAll(List<VO> entities) {
		// As addAll, one conversion and one role call for the whole list.
		getEntityRole().update(this.getEntityTransfer().toPO(entities));
	}


	
	/**
	 * 删除单个实体对象
	 * @param entity
	 */
	@Override
	public void delete(VO entity) {
		getEntityRole().delete(this.getEntityTransfer().toPO(entity));
		
	}
	
	

	/**
	 * 批量删除实体对象
	 * @param entities
	 */
	@Override
	public void deleteAll(List<VO> entities) {
		
		// Deletes by entity, not by key; deleteByKey is the key form.
		getEntityRole().delete(this.getEntityTransfer().toPO(entities));
		
	}
	
	/**
	 * 此方法为通用方法，在系统中，AbstractEntity对象中的实体对象都有两种表现形式，一种是在hibernate中的映射形式，另一种
	 * 是在web页面中与之对应的带有lazy特性的VO对象。当VO对象中某个属性为空，或者是某个结合中的部分(数量多的)实体对象未初始化，
	 * 那么这个将无法实现update-cascade级联更新，这时就需要控制程序代码到PO进行实际操作。所以该方法定义到该类自己中去。
	 * 
	 * @param keys
	 * @param propertyName
	 * @param transfer
	 * @return
	 */
	protected List<? extends AbstractValueObject> findProperties(Map<String, Object> keys,String propertyName,IValueObjectTransfer transfer,int page,int pageSize){
		// Returns null when the entity is not found, the getter is missing, or its value is null or
		// not a collection; a failing call throws.
		PO po = getEntityRole().find(keys);
		// No matching entity for the key map gives null rather than an empty list.
		if(po==null){
			return null;
		}
		// Capitalises the first letter to build the getter name, e.g. "children" becomes
		// "getChildren"; an empty propertyName throws here.
		String fieldName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);
		// A missing getter leads to the final return null instead of an exception.
		Method method = ClassUtil.getMethod(po, "get" + fieldName, null);
		if(method!=null){
			Object result = null;
			try{
				result = method.invoke(po);
				if(result==null || !(result instanceof Collection)){
					return null;
				}
				// A collection that is not a List is copied into a list before conversion.
				return transfer.toVO(result instanceof List ? (List)result : new ArrayList((Collection)result));
			}catch(Exception e){
				// The stack trace is printed and the failure rethrown wrapped, so getter errors
				// and toVO errors both reach the caller.
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
		return null;
	}
	
	/**
	 * 此方法是参照save(VO，用save方法会主动判断该对象状态来决定实际操作
	 */
	@Override
	public void save(VO entity) {
		// Any state other than DELETE, NEW or MODIFY is ignored and nothing is saved.
		int state = entity.getModelState();
		// 2:删除 4:新增 8:修改
		switch(state){
			case DataModelState.DELETE:
				this.delete(entity);
				break;
			case DataModelState.NEW:
				this.add(entity);
				break;
			case DataModelState.MODIFY:
				this.update(entity);
				break;
			default:
				break;
		}
	}
	
	/**
	 * 此方法是参照saveAll(List方法，用save方法会主动判断该对象状态来决定实际操作
	 */
	@Override
	public void saveAll(List<VO> entities) {
		// The class is @Transactional and these are calls on this, so adds, updates and deletes
		// all run in saveAll's one transaction; updates select MODIFY or CHILD_MODIFY, while save uses MODIFY.
		List<VO> addList = DataModelUtil.getChangeList(entities, DataModelState.NEW);
		List<VO> updateList = DataModelUtil.getChangeList(entities, DataModelState.CHILD_MODIFY | DataModelState.MODIFY);
		List<VO> deleteList = DataModelUtil.getChangeList(entities, DataModelState.DELETE);
		// Null or empty groups are skipped, so the role is never called with nothing to save; the
		// order is adds, then updates, then deletes.
		if(addList!=null && addList.size()>0){
			this.addAll(addList);
		}
		if(updateList!=null && updateList.size()>0){
			this.updateAll(updateList);
		}
		if(deleteList!=null && deleteList.size()>0){
			this.deleteAll(deleteList);
		}
	}

	
	/**
	 * 根据业务主建删除该条记录
	 */
	@Override
	public void deleteByKey(Serializable primaryKey) {
		// No conversion is needed, so this works even with no transfer injected.
		this.getEntityRole().delete(primaryKey);
	}
	/**
	 * 根据约束条件key-value删除该条记录
	 */
	@Override
	public void deleteByKeyMap(Map<String,Object> keys){
		// Deletes whatever the role matches with the given key map.
		this.getEntityRole().delete(keys);
	}
	
	/**
	 * 根据业务主键查询对象
	 */
	@Override
	public VO find(Serializable primaryKey) {
			// Lookup and conversion in one step; what a missing key yields depends on the role and
			// on toVO.
			return this.getEntityTransfer().toVO(this.getEntityRole().find(primaryKey));
	}
	
	
	@Override
	public VO findByKeyMap(Map<String,Object> keys){
		return this.getEntityTransfer().toVO(this.getEntityRole().find(keys));
	}
	
	/**
	 * 根据业务主键查询对象集合
	 */
	@Override
	public List<VO> findByPrimaryKeys(List<Serializable> primaryKeys) {
		// One role query for all keys, then one list conversion.
		List<PO> polist = this.getEntityRole().findByPrimaryKeys(primaryKeys);
		return this.getEntityTransfer().toVO(polist);
	}
	
	
	/**
	 * 根据主键名容器查询相应对象值列表
	 */
	@Override
	public List<VO> findByPropertyKeys(String propertyName,List<? extends Serializable> keys){
		List<PO> polist = this.getEntityRole().findByPropertyKeys(propertyName, keys);
		return this.getEntityTransfer().toVO(polist);
	}
	
	
	
	/**
	 * 获取所有对象集合,注意该方法不要使用,在没有添加条件情况下,表中容量过大,所以加入分页
	 */
	@Override
	public List<VO> findAll(int page, int pageSize) {
		List polist = this.getEntityRole().findAll(page,pageSize);
		return this.getEntityTransfer().toVO(polist);
	}

	
	/**
	 * 通过实体类的属性值进行分页查询.传入的属性值只进行相等比较
	 */
	@Override
	public List<VO> findByExample(VO example, int page, int pageSize) {
		// The example VO is converted to a PO so the role can match on entity fields.
		List<PO> polist = this.getEntityRole().findByExample(this.getEntityTransfer().toPO(example), page, pageSize);
		return this.getEntityTransfer().toVO(polist);
	}
	/**
	 * 通过实体查询表达式集合进行查询
	 */
	@Override
	public List<VO> findByEntityItemConditions(
			List<ItemCondition> entityItemConditions, int page, int pageSize) {
		
		return null;
	}
	
	/**
	 * 根据多个键名值组合查询相对应的vo对象值列表,例如业务主键有两组
	 * 查询条件:虚拟列名-->列值
	 */
	@Override
	public List<VO> findByMultiKeys(List<Map<String,Object>> multiKeys){
		// Each map in multiKeys is one key combination; all results come back in one converted
		// list.
		List<PO> polist = this.getEntityRole().findByMultiKeys(multiKeys);
		return this.getEntityTransfer().toVO(polist);
	}
}
