/*
 * Serves read-only queries for one business object type. Each request becomes a call on a query
 * DAO, and the option variants wrap the result in a ComplexValueObject or PageComplexValueObject.
 * The DAO is either injected through setEntityDao or, when none is set, a BusinessEntityDao built
 * from the BO class name, so that fallback depends on the class recorded by the package-private
 * constructor. Filter queries first flatten the FilterModel into a name-to-value map. Property
 * queries resolve the persistence class from the BO's Topic annotation and collect its primary key
 * values before asking the DAO for the related rows.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.AbstractBusinessObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.core.framework.model.PageInfo;
import com.syrotro.ecp.core.framework.tool.ExplainConditionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IBusinessObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 *  领域基类
 * <p>
 * 
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class GenDomainQueryRole<BO extends AbstractBusinessObject, ACT extends AbstractBusinessAction<BO>> implements IGenDomainQueryRole<BO> {

	private static final IEcpLog LOG = EcpLogFactory.getLog(GenDomainQueryRole.class);
	// Injected DAO; while it is null, getGenDomainQueryDao builds a new BusinessEntityDao on every
	// call, because that fallback is not stored in this field.
	private IGenDomainQueryDao<BO> genDomainQueryDao;
	// Set only by the package-private constructor; the fallback DAO is named from this class.
	private Class<BO> boCls;
	// Looked up from the OSGi service registry on first use by getMetadataService unless it is set
	// directly.
	private IEntityMetadataService metadataService;
	
	GenDomainQueryRole(Class<BO> cls){
		this.boCls = cls;
	}
	
	public GenDomainQueryRole(){}
	
	public void setEntityDao(IGenDomainQueryDao<BO> dao){
		this.genDomainQueryDao = dao;
	}
	
	public IGenDomainQueryDao<BO> getGenDomainQueryDao(){
		if (null == this.genDomainQueryDao){
			return (IGenDomainQueryDao) new BusinessEntityDao<BO>(this.getBOClass().getName());
		}
		return this.genDomainQueryDao;
	}
	
	public Class<BO> getBOClass() {
		return this.boCls;
	}
	
	public IEntityMetadataService getMetadataService(){
		if(this.metadataService == null){
			// The lookup runs while holding a lock on the class, and the result is kept so later
			// calls skip the registry.
			synchronized(GenDomainQueryRole.class){
				this.metadataService = OSGiUtil.getService(IEntityMetadataService.class);
			}
		}
		return this.metadataService;
	}
	 
	public void setMetadataService(IEntityMetadataService metadataService){
		this.metadataService = metadataService;
	}
	
	@Override
	public BO find(IEcpDataContext context, Serializable key){
		return this.getGenDomainQueryDao().find(key);
	}

	@Override
	public List<BO> findByExample(IEcpDataContext context, BO example, int page, int pageSize){
		return this.getGenDomainQueryDao().findByExample(example, page, pageSize);
	}

	@Override
	public BO findByKey(IEcpDataContext dataContext, BO keyBO){
		return this.getGenDomainQueryDao().find(keyBO);
	}
	
	// Loads by key through the DAO and wraps the model, which may be null, in a new
	// ComplexValueObject.
	@Override
	public ComplexValueObject<BO> findWithOption(IEcpDataContext context, Serializable key, FindOption option){
		BO model = this.getGenDomainQueryDao().find(key);
		ComplexValueObject<BO> valueObj = new ComplexValueObject<BO>();
		valueObj.setValueObject(model);
		return valueObj;
	}
	
	// Reuses findByExample, so the paging arguments pass through unchanged, and then wraps the
	// list.
	@Override
	public ComplexValueObject<List<BO>> findByExampleWithOption(IEcpDataContext context, BO example, int page, int pageSize, FindOption option){
		List<BO> voList = this.findByExample(context, example, page, pageSize);
		ComplexValueObject<List<BO>> valueObj = new ComplexValueObject<List<BO>>();
		valueObj.setValueObject(voList);
		return valueObj;
	}
	
	@Override
	public ComplexValueObject<BO> findByKeyWithOption(IEcpDataContext dataContext, BO keyBO, FindOption option){
		BO model = this.findByKey(dataContext, keyBO);
		ComplexValueObject<BO> valueObj = new ComplexValueObject<BO>();
		valueObj.setValueObject(model);
		return valueObj;
	}

	// ExplainConditionUtil converts the item conditions into a QueryOption, and the DAO pages over
	// that option.
	@Override
	public List<BO> findListByPageWithCondition(IEcpDataContext dataContext,
			List<ItemCondition> conditions, int pageIndex, int pageSize){
		QueryOption option = ExplainConditionUtil.explainConditionOption(conditions);
		return this.getGenDomainQueryDao().findListByPageWithCondition(option, pageIndex, pageSize);
	}
	

	@Override
	public ComplexValueObject<List<BO>> findListByPageWithConditionOption(
			IEcpDataContext dataContext, List<ItemCondition> conditions,
			int pageIndex, int pageSize, FindOption option) {
		QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		List<BO> boList = this.getGenDomainQueryDao().findListByPageWithConditionOption(queryOption, pageIndex, pageSize, option);
		ComplexValueObject<List<BO>> valueObj = new ComplexValueObject<List<BO>>();
		valueObj.setValueObject(boList);
		return valueObj;
	}
	
	// Returns the values of one related property of the record identified by keyBO. It returns
	// null when keyBO's class has no Topic, when the DAO returns nothing, or when TransferAccess
	// finds no transfer for the first returned element.
	@Override
	public <V extends IBusinessObject> List<V> findPropertyByKey(IEcpDataContext context,BO keyBO,String propertyName, int pageIndex, int pageSize, FindOption option) {
		Topic topic = keyBO.getClass().getAnnotation(Topic.class);
		if ((topic != null) && (topic.classId() != null) && (topic.typeId() != null)) {
			Class<?> poClass = TopicExtAccess.getPOEntityClass(topic.classId(), topic.typeId());
			Field field = ClassUtil.getClassField(poClass, propertyName);
			// Element class of the property, so a field typed List<OrderPO> yields OrderPO.
			Class<?> subClass = this.getSubClass(field);
			String entityName = poClass.getName();
			
			String[] primaryKeys = this.getMetadataService().getPrimaryKeyPropertys(entityName);
			Map<String, Object> params = new HashMap<String, Object>(primaryKeys.length);
			if(primaryKeys != null && primaryKeys.length > 0){
				for(int i = 0; i<primaryKeys.length;i++ ){
					// Each primary key value is read from keyBO by property name and stored under
					// the lowercased name, so a key property orderId becomes the parameter
					// orderid.
					params.put(primaryKeys[i].toLowerCase(), ClassUtil.getAttribute(keyBO, primaryKeys[i]));
				}
			}
			List<?> data = this.getGenDomainQueryDao().findPropertyByKey(entityName, propertyName,params,subClass ,pageIndex, pageSize,option);
			if (data != null && data.size() > 0) {
				// Only the first element is checked; if it has a transfer, the whole list is
				// returned as is.
				AbstractValueObjectTransfer transfer = (AbstractValueObjectTransfer) TransferAccess.getTransferByEntity(data.get(0));
				if (transfer != null) {
					return (List<V>) data;
				}
			}
		}
		return null;
	}
	
	@Override
	public List<BO> findByPropertyKeys(IEcpDataContext context, String propertyName,List<? extends Serializable> keys) {
		return this.getGenDomainQueryDao().findByPropertyKeys(propertyName,keys);
	}
	
	@Override
	public List<BO> findListByFilter(IEcpDataContext context, FilterModel filter, int pageIndex, int pageSize) {
		Map<String, Object> condition = getCondition(filter);
		return this.getGenDomainQueryDao().findListByFilter(condition, pageIndex, pageSize);
	}
	
	@Override
	public PageComplexValueObject<List<BO>> findListByFilterWithOption(IEcpDataContext context, FilterModel filter, int pageIndex, int pageSize, FindOption option){
		// Makes two DAO calls with the same condition map, one for the requested page and one for
		// the total row count. The PageInfo total can therefore exceed the size of the returned
		// page.
		Map<String, Object> condition = getCondition(filter);
		List<BO> dataList = this.getGenDomainQueryDao().findListByFilter(condition, pageIndex, pageSize);
		int count = this.getGenDomainQueryDao().findCountByCondition(condition);
		PageComplexValueObject<List<BO>> result = new PageComplexValueObject<List<BO>>();
		PageInfo pageInfo = new PageInfo();
		pageInfo.setPage(pageIndex);
		pageInfo.setPageSize(pageSize);
		pageInfo.setTotalRowCount(count);
		result.setValueObject(dataList);
		result.setPageInfo(pageInfo);
		return result;
	}
	
	@RoleBehavior
	public List<BO> findAllWithPremission(String unit, int page, int pageSize) {
		return this.getGenDomainQueryDao().findAllWithPremission(unit, page, pageSize);
	}
	
	
	// Flattens a filter into the condition map. It first takes the fields declared directly on the
	// filter's runtime class, not inherited ones, skipping serialVersionUID, and then takes the
	// dynamic entries.
	private Map<String, Object> getCondition(final FilterModel filter){
		Map<String, Object> property =  new HashMap<String, Object>();
		Field[] fields = filter.getClass().getDeclaredFields();
		if((fields != null) && (fields.length>0)){
			for(Field field : fields){
				if(!("serialVersionUID".equals(field.getName()))){
					property.put(field.getName(), ClassUtil.getFieldValue(filter, field.getName()));
				}
			}
		}
		//获取动态属性
		Iterator<Map.Entry<String, Object>> props = filter.iterator();
		Class<?> boClass = this.getGenDomainQueryDao().getBOClass();
		while(props.hasNext()){
			Map.Entry<String, Object> entry = props.next();
			// A dynamic entry is kept only if the DAO's BO class has a property of that name. It
			// is stored under the descriptor's name and, because it is put after the declared
			// fields, it replaces a declared field with the same key.
			PropertyDescriptor field = ClassUtil.getPropertyDescriptor(boClass, entry.getKey());
			if(field != null)
				property.put(field.getName(), entry.getValue());
		}
		
		return property;
	}
	
	// Resolves the class of the values a field holds. A plain field returns its own type; a
	// Collection uses its first type argument and a Map its second, the value type, so Map<String,
	// ItemPO> gives ItemPO.
	private Class<?> getSubClass(Field field){
		Class<?> fieldClass = field.getType();
		if(!Collection.class.isAssignableFrom(fieldClass) && !Map.class.isAssignableFrom(fieldClass)){
			return fieldClass;
		}
		Type classType = field.getGenericType();
		int index = Collection.class.isAssignableFrom(fieldClass) ? 0 : 1;
		if(classType instanceof ParameterizedType){
			Type type = ((ParameterizedType) classType).getActualTypeArguments()[index];
			// A nested generic argument is reduced to its raw class, so List<Set<ItemPO>> gives
			// Set.
			if(type instanceof ParameterizedType)
				type = ((ParameterizedType) type).getRawType();
			return (Class<?>)type;
		}
		// Reached for a Collection or Map field declared without type arguments, such as a raw
		// List.
		throw new RuntimeException("无法获取真实的子PO类!");
	}
}
