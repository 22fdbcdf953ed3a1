/*
 * Implements the query operations for one value-object type by converting between value objects
 * and persistence entities with the injected transfer and running lookups through the injected
 * DAO. Samples and keys go VO to PO through toPO, the DAO returns entities, and toVO converts them
 * back; WithOption variants wrap the same results in a ComplexValueObject. getEntityTransfer
 * throws when no transfer was set, while the metadata service is taken from the OSGi registry on
 * first use if none was injected. Filter queries build a property map from a FilterModel, then
 * fetch one page and a separate total count.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.annotations.RoleBehavior;
import com.syrotro.ecp.core.framework.annotations.Topic;
import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.domain.exception.GeneralQueryRoleException;
import com.syrotro.ecp.core.framework.internal.access.TopicExtAccess;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.AbstractValueObject;
import com.syrotro.ecp.core.framework.model.AbstractValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.FilterModel;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDisplayModelTransfer;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.model.PageComplexValueObject;
import com.syrotro.ecp.core.framework.model.PageInfo;
import com.syrotro.ecp.core.framework.tool.ExplainConditionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.dataaccess.IEntityMetadataService;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.OSGiUtil;
import com.syrotro.ecp.service.tool.StringUtil;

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
 * 通用查询角色服务类<br>
 * 通用查询服务为业务领域模型提供查询角色服务，暴露基本数据查询访问接口。为后续上层的业务处理服务提供底层的数据访问服务。<br>
 *
 * @param <VO> 通用查询服务角色类对应值对象<br>
 * @param <PO> 实体对象类<br>
 * @param <DAO> 通用业务查询DAO接口<br>
 * @param <TRANSFER> 通用业务领域值对象转换器<br>
 */

public class GeneralBizQueryRole<VO extends AbstractValueObject, PO extends AbstractEntity, DAO extends IGeneralBizQueryDao<PO>, TRANSFER extends AbstractValueObjectTransfer<VO, PO>>
	implements IGeneralBizQueryRole<VO> {

    /**
     * Used only for debug and error messages in findDisplayModel.
     */
    private final static IEcpLog LOG = EcpLogFactory.getLog(GeneralBizQueryRole.class);

    /**
     * Compared with the name of the first interface declared by the transfer's class to decide
     * whether display models can be produced.
     */
    private static final String DISPLAYMODELTRANSFER_INTERFACE = "com.syrotro.ecp.core.framework.model.IDisplayModelTransfer";

    /**
     * 数据实体对象转换器
     */
	private TRANSFER entityTransfer;
	/**
	 * 通用业务查询DAO实现
	 */
	private DAO generalBizQueryDao;
	/**
	 * 实体元数据服务
	 */
	private IEntityMetadataService metadataService;

	/**
	 * 设置数据实体对象转换器
	 * @param transfer 数据实体对象转换器
	 */
	public void setEntityTransfer(TRANSFER transfer) {
		this.entityTransfer = transfer;
	}
	
	/**
	 * 获取数据实体对象转换器
	 * @return TRANSFER 数据实体对象转换器
	 */
	public TRANSFER getEntityTransfer() {
		// Fails fast with a message instead of letting later calls hit a null transfer.
		if(this.entityTransfer == null) {
			throw new RuntimeException("请先调用超类的setEntityTransfer设置数据实体转换类.");
		} else {
			return this.entityTransfer;
		}
	}
	
	/**
	 * 设置通用业务查询DAO
	 * @param dao GeneralBizQueryDao
	 */
	public void setGeneralBizQueryDao(DAO dao) {
		this.generalBizQueryDao = dao;
	}
	
	/**
	 * 获取通用业务查询DAO
	 * @return GeneralBizQueryDao
	 */
	public DAO getGeneralBizQueryDao() {
		return this.generalBizQueryDao;
	}
	
	/**
	 * 获取系统实体信息元数据服务
	 * @return IEntityMetadataService
	 */
	public IEntityMetadataService getMetadataService() {
		// Looks the service up in the OSGi registry only while none is held, under a lock on this
		// class; a value given to setMetadataService takes its place.
		if(metadataService == null) {
			synchronized(GeneralBizQueryRole.class) {
				metadataService = OSGiUtil.getService(IEntityMetadataService.class);
			}
		}
		return metadataService;
	}

	/**
	 * 设置系统实体信息元数据服务
	 * @param service IEntityMetadataService
	 */
	public void setMetadataService(IEntityMetadataService service) {
        this.metadataService = service;
	}

	/**
	 * 按ID查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param id 实体ID
	 */
	public VO find(IEcpDataContext ectDataContext, Serializable id) {
		return this.getEntityTransfer().toVO(this.getGeneralBizQueryDao().find(id));
	}
	
	/**
	 * 根据实体对象样例查询
	 * @param ectDataContext 数据上下文对象
	 * @param example 样例实体对象
	 * @param page 起始页
	 * @param pageSize 每页行数
	 * @return  List<Entity>
	 */
	public List<VO> findByExample(IEcpDataContext ectDataContext, final VO example,
			int page, int pageSize) {
		// The example is converted to an entity first because the DAO queries by an entity sample.
		List<PO> polist = this.getGeneralBizQueryDao().findByExample(this.getEntityTransfer().toPO(example), page, pageSize);
		return this.getEntityTransfer().toVO(polist);
	}

	/**
	 * 按关键字查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param keyVO 实体对象实例
	 */
	public VO findByKey(IEcpDataContext ectDataContext, VO keyVO){
		// The key value object becomes a sample entity that the DAO uses for the lookup, and the
		// entity found is converted back.
		PO poModel = this.getGeneralBizQueryDao().find(this.getEntityTransfer().toPO(keyVO));
		return this.getEntityTransfer().toVO(poModel);
	}
	
	/**
	 * 按ID查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param id 实体ID
	 * @param fo 查询可选项
	 */
	public ComplexValueObject<VO> findWithOption(IEcpDataContext ectDataContext, Serializable id, FindOption fo) {
		PO poModel = this.getGeneralBizQueryDao().find(id);
		VO model = this.getEntityTransfer().toVO(poModel);
		
		//将VO再次封装进自定义VO传参对象中
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		
		return valueObj;
	}
	

	/**
	 * 根据实体对象样例查询
	 * @param ectDataContext 数据上下文对象
	 * @param example 样例实体对象
	 * @param page 起始页
	 * @param pageSize 每页行数
	 * @param fo 查询可选项
	 * @return  ComplexValueObject<List<Entity>>
	 */
	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext ectDataContext, VO example,
			int page, int pageSize, FindOption fo) {
		// Reuses findByExample so paging and conversion match the plain query exactly.
		List<VO> voList = this.findByExample(ectDataContext, example, page, pageSize);
		
		//将VO再次封装进自定义VO传参对象中
		ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
		valueObj.setValueObject(voList);
		
		return valueObj;
	}
	
	/**
	 * 按关键字查询实体对象
	 * @param ectDataContext 数据上下文对象
	 * @param keyVO 实体对象实例
	 * @param fo 查询可选项
	 */
	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext ectDataContext, VO keyVO, FindOption fo) {
		// Reuses findByKey, so lookup and conversion match the plain query.
		VO model = this.findByKey(ectDataContext, keyVO);
		
		//将VO再次封装进自定义VO传参对象中
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		
		return valueObj;
	}

    public List<VO> findListByPageWithCondition(IEcpDataContext ectDataContext, List<ItemCondition> conditionItemList, int pageIndex, int pageSize) {
        // Converts the item conditions into a QueryOption of HQL fragment plus named parameters,
        // which the DAO appends after "where".
        QueryOption option= ExplainConditionUtil.explainConditionOption(conditionItemList);
        List<PO> poList =  this.getGeneralBizQueryDao().findListByPageWithCondition(option, pageIndex, pageSize);
        return this.getEntityTransfer().toVO(poList);
    }

    public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext ectDataContext, List<ItemCondition> conditionItemList, int pageIndex, int pageSize, FindOption option) {
        QueryOption queryOption= ExplainConditionUtil.explainConditionOption(conditionItemList);
        // Same conversion as findListByPageWithCondition, with the FindOption passed to the DAO.
        List<PO> poList =  this.getGeneralBizQueryDao().findListByPageWithConditionOption(queryOption, pageIndex, pageSize, option);
        List<VO> voList = this.getEntityTransfer().toVO(poList);

        //将VO再次封装进自定义VO传参对象中
        ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
        valueObj.setValueObject(voList);

        return valueObj;
    }

    public List<DisplayModel> findDisplayModel(IEcpDataContext ectDataContext, List<Serializable> idList) {
        // A null or empty id list returns null without touching the DAO.
        if(idList == null || idList.size() == 0) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("ID列表为空，请检查！");
            }
            return null;
        }
        List<PO> poList = this.getGeneralBizQueryDao().findByPrimaryKeys(idList);
        //如果模型转换类的第一个接口是 IDisplayModelTransfer
        Class<?>[] transferInterfaces = this.getEntityTransfer().getClass().getInterfaces();
        String interfaceName = transferInterfaces.length > 0 ? transferInterfaces[0].getName() : "";
        if(StringUtil.isEqualsIgnoreCase(interfaceName, DISPLAYMODELTRANSFER_INTERFACE)) {
            try {
                // A fresh transfer instance is created with the no-arg constructor just to call
                // toDM; if creation or the cast fails, the error is logged and rethrown as
                // GeneralQueryRoleException.
                final IDisplayModelTransfer<VO, PO> dmTransfer = (IDisplayModelTransfer<VO, PO>) this.getEntityTransfer().getClass().newInstance();
                // Conversion to value objects still uses the injected transfer; only the
                // display-model step uses the new instance.
                List<VO> voList = this.getEntityTransfer().toVO(poList);
                List<DisplayModel> displayModelList = dmTransfer.toDM(voList);
                return displayModelList;
            } catch (Exception e) {
                if(LOG.isErrorEnabled()) {
                    LOG.error("无法实例化显示模型转换器，请检查！");
                }
                throw new GeneralQueryRoleException(e);
            }
        }
        return null;
    }

    public <V extends IValueObject> List<V> findPropertyByKey(IEcpDataContext ectDataContext, VO keyVO, String propertyName, int pageIndex, int pageSize, FindOption option) {
        // The Topic annotation on the key object's class identifies the entity class through
        // classId and typeId; without it the method returns null.
        Topic topic = keyVO.getClass().getAnnotation(Topic.class);
        if(topic != null && topic.classId() != null && topic.typeId() != null) {
            Class<?> poClass = TopicExtAccess.getPOEntityClass(topic.classId(), topic.typeId());
            // Resolves the element type of the requested property, which becomes the result type
            // of the property query.
            Class<?> subClass = this.getSubClass(ClassUtil.getClassField(poClass, propertyName));
            String entityName = poClass.getName();
            // Primary key property names come from the metadata service, and their values are read
            // from keyVO to build the where conditions.
            String[] primaryKeys = getMetadataService().getPrimaryKeyPropertys(entityName);
            Map<String, Object> params = new HashMap<String, Object>();
            if(primaryKeys != null && primaryKeys.length > 0) {
                // Each key is stored under a lowercased name, so the generated conditions use
                // lowercase names.
                for(int i= 0;i<primaryKeys.length;i++) {
                    //TODO: 实体类的属性部分会以大写开头
                    params.put(primaryKeys[i].toLowerCase(), ClassUtil.getAttribute(keyVO, primaryKeys[i]));
                }
            }
            // A negative pageIndex makes the DAO return all rows without paging.
            List<?> data = this.getGeneralBizQueryDao().findPropertyByKey(entityName, propertyName, params, subClass, pageIndex, pageSize, option);
            if(data != null && data.size() > 0) {
                // The transfer is chosen from the class of the first returned entity and then
                // applied to the whole list.
                final AbstractValueObjectTransfer transfer = (AbstractValueObjectTransfer) TransferAccess.getTransferByEntity(data.get(0));
                if(transfer != null) {
                    return transfer.toVO(data);
                }
            }
        }
        // Null when there is no usable Topic, no data, or no transfer for the returned entities.
        return null;
    }

    public List<VO> findByPropertyKeys(IEcpDataContext ectDataContext, String propertyName, List<? extends Serializable> keys) {
        // Entities whose property matches any of the keys are converted to value objects.
        return this.getEntityTransfer().toVO(this.getGeneralBizQueryDao().findByPropertyKeys(propertyName, keys));
    }

    public List<VO> findListByFilter(IEcpDataContext ectDataContext, FilterModel filter, int pageIndex, int pageSize) {
        // The filter is flattened into a property map that drives both the where clause and its
        // parameter values.
        Map<String, Object> condition = this.getCondition(filter);
        return this.getEntityTransfer().toVO(this.getGeneralBizQueryDao().findListByFilter(condition, pageIndex, pageSize));
    }

    public PageComplexValueObject<List<VO>> findListByFilterWithOption(IEcpDataContext ectDataContext, FilterModel filter, int pageIndex, int pageSize, FindOption option) {
        Map<String, Object> condition = this.getCondition(filter);
        // Two separate queries run on the same condition map: one for the requested page and one
        // for the total count, which ignores paging.
        List<VO> dataList = this.getEntityTransfer().toVO(this.getGeneralBizQueryDao().findListByFilter(condition, pageIndex, pageSize));
        int count = this.getGeneralBizQueryDao().findCountByCondition(condition);
        final PageComplexValueObject<List<VO>> result = new PageComplexValueObject<List<VO>>();
        PageInfo pageInfo = new PageInfo();
        // Page information echoes the requested page and size alongside the counted total.
        pageInfo.setPage(pageIndex);
        pageInfo.setPageSize(pageSize);
        pageInfo.setTotalRowCount(count);
        result.setValueObject(dataList);
        result.setPageInfo(pageInfo);
        return result;
    }

    @RoleBehavior
    public List<VO> findAllWithPremission(String unit,int page,int pageSize) {
        // Rows are limited to the permitted units computed by the DAO from unit.
        List<PO> poList = this.getGeneralBizQueryDao().findAllWithPremission(unit, page, pageSize);
        return this.getEntityTransfer().toVO(poList);
    }

    private  Map<String, Object> getCondition(FilterModel filter) {
        final Map<String, Object> property = new HashMap<String, Object>();
        // getDeclaredFields covers only fields declared on the filter's own runtime class, not its
        // superclasses.
        final Field[] fields = filter.getClass().getDeclaredFields();
        Object value = null;
        if(fields != null && fields.length > 0) {
            for(Field field : fields) {
                // Skips the serialization constant so it never becomes a query condition.
                if("serialVersionUID".equals(field.getName())) {
                    continue;
                }
                value = ClassUtil.getFieldValue(filter, field.getName());
                // Fields are added even when their value is null.
                property.put(field.getName(),value);
            }
        }

        // Dynamic entries from the filter's iterator are kept only when the entity class has a
        // matching property, and they overwrite a declared field of the same name.
        final Iterator<Map.Entry<String, Object>> props = filter.iterator();
        final Class<?> poClass = this.getGeneralBizQueryDao().getPOClass();

        while(props.hasNext()) {
            Map.Entry<String, Object> entry = props.next();
            PropertyDescriptor field = ClassUtil.getPropertyDescriptor(poClass, entry.getKey());
            // Keys with no matching entity property are dropped silently.
            if(field == null) {
                continue;
            }
            property.put(field.getName(),entry.getValue());
        }
        return property;
    }

    /**
     * Returns the type that values of a property hold; e.g. Item gives Item, List<Item> gives
     * Item, Map<String, Item> gives Item, and List<List<Item>> gives List.
     */
    private Class<?> getSubClass(Field field) {
        final Class<?> fieldClass = field.getType();
        if(!Collection.class.isAssignableFrom(fieldClass) && !Map.class.isAssignableFrom(fieldClass)) {
            return fieldClass;
        }
        final Type classType = field.getGenericType();

        // Collections take their single type argument, while maps take the value type at index 1.
        int index = (Collection.class.isAssignableFrom(fieldClass)? 0 : 1);
        //对象本身是一个泛型类
        if(classType instanceof ParameterizedType) {
            Type type = ((ParameterizedType)classType).getActualTypeArguments()[index];
            //如果是嵌套一个泛型类,再获取最终的类型
            if(type instanceof ParameterizedType) {
                type = ((ParameterizedType)type).getRawType();
            }
            return (Class<?>)type;
        } else {
            // A raw collection or map has no type argument to read, so the element type cannot be
            // determined.
            throw new RuntimeException("无法获取真实的子PO类!");
        }
    }
}
