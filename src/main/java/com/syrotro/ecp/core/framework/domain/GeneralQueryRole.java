/*
 * Read-only query role that turns value-object requests into calls on a query DAO and converts the
 * returned persistent entities back into value objects through a transfer. Each query method
 * follows the same path: prepare the input (VO to PO, item conditions to a QueryOption, or a
 * FilterModel to a property map), call the DAO, then run the transfer's toVO on the result. The
 * transfer and the DAO are injected through setters and must be set before any query runs. The
 * metadata service comes from the OSGi registry on first use unless a setter supplies it. The
 * option variants wrap the plain result in a ComplexValueObject or a PageComplexValueObject.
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

public class GeneralQueryRole<VO extends AbstractValueObject, PO extends AbstractEntity, DAO extends IGeneralQueryDao<PO>, TRANSFER extends AbstractValueObjectTransfer<VO, PO>>
		implements IGeneralQueryRole<VO> {

	private static final IEcpLog LOG = EcpLogFactory.getLog(GeneralQueryRole.class);

	/**
	 * Compared case-insensitively with the name of the first interface the transfer class declares
	 * directly, to decide whether that transfer can also build display models.
	 */
	private static final String DISPLAYMODELTRANSFER_INTERFACE = "com.syrotro.ecp.core.framework.model.IDisplayModelTransfer";

	private TRANSFER entityTransfer;

	private DAO generalQueryDao;

	/**
	 * Filled lazily from the OSGi service registry by getMetadataService unless setMetadataService
	 * supplies it first.
	 */
	private IEntityMetadataService metadataService;

	/**
	 * 数据模型转换器
	 */
	public void setEntityTransfer(final TRANSFER transfer) {
		this.entityTransfer = transfer;
	}

	/**
	 * Throws a RuntimeException when no transfer was set, so setEntityTransfer must run before any
	 * query method.
	 */
	public TRANSFER getEntityTransfer() {
		if (this.entityTransfer == null) {
			throw new RuntimeException("请先调用超类的setEntityTransfer设置数据实体转换类.");
		}
		return this.entityTransfer;
	}

	/**
	 *dao
	 */
	public void setGeneralQueryDao(final DAO newgeneralQueryDao) {
		this.generalQueryDao = newgeneralQueryDao;
	}

	/**
	 * Returns null when no DAO was injected; every query method then fails with a
	 * NullPointerException on its first DAO call.
	 */
	public DAO getGeneralQueryDao() {
		return this.generalQueryDao;
	}

	public IEntityMetadataService getMetadataService() {
		// The lookup runs only while the field is still null and is done under the class lock; a
		// service already set through setMetadataService is kept.
		if (metadataService == null) {
			synchronized (GeneralQueryRole.class) {
				metadataService = OSGiUtil.getService(IEntityMetadataService.class);
			}
		}
		return metadataService;
	}

	public void setMetadataService(IEntityMetadataService newmetadataService) {
		this.metadataService = newmetadataService;
	}

	/**
	 * 根据主键查询。
	 */
	@Override
	@RoleBehavior
	public VO find(final Serializable key) {
		return getEntityTransfer().toVO(this.getGeneralQueryDao().find(key));
	}

	/**
	 * <p>
	 * 根据不为空的实例对象做查询。
	 * </p>
	 * <p>
	 * 列表分页查询
	 * </p>
	 */
	@SuppressWarnings("unchecked")
	@RoleBehavior
	public List<VO> findByExample(final VO example, final int page, final int pageSize) {
		final List<PO> polist = getGeneralQueryDao().findByExample(getEntityTransfer().toPO(example), page,
				pageSize);
		return getEntityTransfer().toVO(polist);
	}

	/**
	 * 根据VO主键属性获取数据对象。
	 */
	@Override
	@RoleBehavior
	public VO findByKey(final VO keyVO) {
		// The key VO is converted to a PO, and that PO, not a raw key value, is what the DAO's
		// find receives.
		final PO poModel = getGeneralQueryDao().find(getEntityTransfer().toPO(keyVO));
		return this.getEntityTransfer().toVO(poModel);
	}

	/**
	 * 根据ID获取关联模型。
	 */
	@Override
	@RoleBehavior
	public ComplexValueObject<VO> findWithOption(final Serializable key, final FindOption option) {

		// Same lookup as find(key); only the wrapping in a ComplexValueObject differs.
		final PO poModel = getGeneralQueryDao().find(key);
		final VO model = this.getEntityTransfer().toVO(poModel);

		final ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}

	/**
	 * <p>
	 * 根据不为空的实例对象做查询。
	 * </p>
	 * <p>
	 * 列表分页查询
	 * </p>
	 */
	@Override
	@RoleBehavior
	public ComplexValueObject<List<VO>> findByExampleWithOption(final VO example, final int page, final int pageSize,
			final FindOption option) {

		final List<VO> voList = this.findByExample(example, page, pageSize);

		final ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
		valueObj.setValueObject(voList);
		return valueObj;
	}

	/**
	 * 根据主键获取关联模型。
	 */
	@Override
	@RoleBehavior
	public ComplexValueObject<VO> findByKeyWithOption(final VO keyVO, final FindOption option) {
		final VO model = this.findByKey(keyVO);

		final ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(model);
		return valueObj;
	}

	@Override
	@RoleBehavior
	public List<VO> findListByPageWithCondition(List<ItemCondition> conditions, int pageIndex,
			int pageSize) {
		// Item conditions are translated into a QueryOption by ExplainConditionUtil before the DAO
		// sees them; pageIndex and pageSize are passed through unchanged.
		QueryOption option = ExplainConditionUtil.explainConditionOption(conditions);

		List<PO> poList = getGeneralQueryDao().findListByPageWithCondition(option, pageIndex,
				pageSize);

		return getEntityTransfer().toVO(poList);
	}

	/**
	 * 根据条件对象进行查询，支持分页
	 * 
	 * @param conditions
	 *            条件对象
	 * @param pageIndex
	 *            起始行数
	 * @param pageSize
	 *            每页要显示的条数
	 * @param option
	 *            关联对象
	 * @return ComplexValueObject<List<VO>> 对象
	 */
	@Override
	@RoleBehavior
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(final List<ItemCondition> conditions,
			final int pageIndex, final int pageSize, final FindOption option) {
		final QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		// Unlike findListByPageWithCondition, this variant forwards the FindOption to the DAO.
		final List<PO> poList = getGeneralQueryDao().findListByPageWithConditionOption(queryOption, pageIndex, pageSize,
				option);
		final List<VO> voList = getEntityTransfer().toVO(poList);

		final ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<>();
		valueObj.setValueObject(voList);
		return valueObj;
	}

	/**
	 * 根据ID列表获取显示模型列表。
	 */
	@SuppressWarnings("unchecked")
	@Override
	@RoleBehavior
	public List<DisplayModel> findDisplayModel(final List<Serializable> idList) {

		// A null or empty id list returns null, not an empty list, and the DAO is never called.
		if (idList == null || idList.size() == 0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("ID列表为空，请检查！");
			}
			return null;
		}
		final List<PO> poList = getGeneralQueryDao().findByPrimaryKeys(idList);

		// getInterfaces lists only the interfaces declared directly on the transfer's own class,
		// in declaration order, so IDisplayModelTransfer must be the first one declared there;
		// otherwise the method returns null after the DAO query has already run. A class with no
		// interfaces yields an empty name, which never matches.
		final Class<?>[] interfaces = getEntityTransfer().getClass().getInterfaces();
		final String interfaceName = interfaces.length > 0 ? interfaces[0].getName() : "";
		if (StringUtil.isEqualsIgnoreCase(interfaceName, GeneralQueryRole.DISPLAYMODELTRANSFER_INTERFACE)) {
			try {
				// A fresh instance of the transfer class is created through its no-arg constructor
				// for toDM, while toVO still runs on the injected transfer; any failure, such as a
				// missing public no-arg constructor, is logged and rethrown as
				// GeneralQueryRoleException.
				final IDisplayModelTransfer<VO, PO> dmTransfer = (IDisplayModelTransfer<VO, PO>) this
						.getEntityTransfer().getClass().newInstance();
				final List<VO> voList = getEntityTransfer().toVO(poList);
				final List<DisplayModel> displayModelList = dmTransfer.toDM(voList);
				return displayModelList;
			} catch (final Exception e) {
				if (LOG.isErrorEnabled()) {
					LOG.error("无法实例化显示模型转换器，请检查！");
				}
				throw new GeneralQueryRoleException(e);
			}
		}

		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	@RoleBehavior
	public List<Object> findPropertyByKey(final IEcpDataContext context, final VO keyVO, final String propertyName,
			final int pageIndex, final int pageSize, final FindOption option) {
		// The Topic annotation on the VO class supplies the classId and typeId used to resolve its
		// PO class; a VO class without the annotation makes the method return null.
		final Topic topic = keyVO.getClass().getAnnotation(Topic.class);
		if (topic == null || topic.classId() == null || topic.typeId() == null) {
			return null;
		}
		final Class<?> poClass = TopicExtAccess.getPOEntityClass(topic.classId(), topic.typeId());
		final Field field = ClassUtil.getClassField(poClass, propertyName);
		// The type held by the property decides what the DAO loads; for example, a List<OrderLine>
		// field yields OrderLine.
		final Class<?> subClass = this.getSubClass(field);
		final String entityName = poClass.getName();
		final String[] primaryKeys = this.getMetadataService().getPrimaryKeyPropertys(entityName);
		// Each primary-key property of the entity is read from keyVO and stored under its
		// lower-cased name; for example, the key property orderId becomes the parameter orderid.
		final Map<String, Object> params = new HashMap<>(primaryKeys == null ? 0 : primaryKeys.length);
		if (primaryKeys != null && primaryKeys.length > 0) {
			for (int i = 0; i < primaryKeys.length; i++) {
				params.put(primaryKeys[i].toLowerCase(), ClassUtil.getAttribute(keyVO, primaryKeys[i]));
			}
		}
		final List<?> data = this.getGeneralQueryDao().findPropertyByKey(entityName, propertyName, params, subClass,
				pageIndex, pageSize, option);
		if (data != null && data.size() > 0) {
			// The transfer is chosen from the first returned element only, and the whole list is
			// converted with it; empty data or a missing transfer makes the method return null.
			final AbstractValueObjectTransfer transfer = (AbstractValueObjectTransfer) TransferAccess
					.getTransferByEntity(data.get(0));
			if (transfer != null) {
				return transfer.toVO(data);
			}
		}
		return null;
	}

	/**
	 * 按照指定的属性名从属性值列表中查询对象
	 *
	 * @param context
	 *            --上下文
	 * @param propertyName
	 *            --属性名称
	 * @param keys
	 *            --属性值列表
	 * @return 对象列表
	 */
	@Override
	@RoleBehavior
	public List<VO> findByPropertyKeys(final IEcpDataContext context, final String propertyName, final List<? extends Serializable> keys) {
		return this.getEntityTransfer().toVO((getGeneralQueryDao().findByPropertyKeys(propertyName, keys)));
	}

	@Override
	@RoleBehavior
	public List<VO> findListByFilter(final IEcpDataContext context, final FilterModel filter, final int pageIndex,
			final int pageSize) {
		final Map<String, Object> condition = this.getCondition(filter);
		return this.getEntityTransfer()
				.toVO(this.getGeneralQueryDao().findListByFilter(context, condition, pageIndex, pageSize));
	}

	@Override
	@RoleBehavior
	public PageComplexValueObject<List<VO>> findListByFilterWithOption(final IEcpDataContext context, final FilterModel filter,
			final int pageIndex, final int pageSize, final FindOption option) {
		// The same condition map feeds both the page query and countByCondition, whose result
		// becomes totalRowCount next to the requested page and page size.
		final Map<String, Object> condition = this.getCondition(filter);
		final List<VO> dataList = this.getEntityTransfer()
				.toVO(this.getGeneralQueryDao().findListByFilter(context, condition, pageIndex, pageSize));
		final int count = this.getGeneralQueryDao().countByCondition(context, condition);
		final PageComplexValueObject<List<VO>> result = new PageComplexValueObject<>();
		final PageInfo pageInfo = new PageInfo();
		pageInfo.setPage(pageIndex);
		pageInfo.setPageSize(pageSize);
		pageInfo.setTotalRowCount(count);
		result.setValueObject(dataList);
		result.setPageInfo(pageInfo);
		return result;
	}

	/**
	 * Builds the DAO condition map in two passes. First, each field declared on the filter's
	 * concrete class goes in under its field name, skipping serialVersionUID; inherited fields are
	 * not included. Then each entry from the filter's iterator whose key resolves to a property of
	 * the DAO's PO class goes in under that property's name. A later entry overwrites an earlier
	 * value with the same name, and iterator keys with no matching PO property are dropped.
	 */
	private Map<String, Object> getCondition(final FilterModel filter) {
		final Map<String, Object> property = new HashMap<>();
		final Field[] fields = filter.getClass().getDeclaredFields();
		if (fields != null && fields.length > 0) {
			for (final Field field : fields) {
				if (!"serialVersionUID".equals(field.getName())) {
					property.put(field.getName(), ClassUtil.getFieldValue(filter, field.getName()));
				}
			}
		}
		final Iterator<Map.Entry<String, Object>> props = filter.iterator();
		final Class<?> poClass = this.getGeneralQueryDao().getPOClass();
		while (props.hasNext()) {
			final Map.Entry<String, Object> entry = props.next();
			final PropertyDescriptor field = ClassUtil.getPropertyDescriptor(poClass, entry.getKey());
			if (field != null) {
				property.put(field.getName(), entry.getValue());
			}
		}
		return property;
	}

	/**
	 * Returns the type a property holds: a Collection's element type (argument 0), a Map's value
	 * type (argument 1), or otherwise the field's own type. A parameterized argument is reduced to
	 * its raw type; for example, Map<String, List<Item>> yields List. A collection or map field
	 * declared without type arguments raises a RuntimeException.
	 */
	private Class<?> getSubClass(final Field field) {
		final Class<?> fieldClass = field.getType();
		if (Collection.class.isAssignableFrom(fieldClass) || Map.class.isAssignableFrom(fieldClass)) {
			Type classType = field.getGenericType();
			// 集合取元素类型，Map取值类型
			final int index = Collection.class.isAssignableFrom(fieldClass) ? 0 : 1;
			if (classType instanceof ParameterizedType) {
				classType = ((ParameterizedType) classType).getActualTypeArguments()[index];
				if (classType instanceof ParameterizedType) {
					classType = ((ParameterizedType) classType).getRawType();
				}
				return (Class<?>) classType;
			} else {
				throw new RuntimeException("无法获取真实的子PO类!");
			}
		}
		return fieldClass;
	}

	@Override
	@RoleBehavior
	public List<VO> findByPrimaryKeys(final List<Serializable> primaryKeys) {
		final List<PO> poList = this.getGeneralQueryDao().findByPrimaryKeys(primaryKeys);
		return this.getEntityTransfer().toVO(poList);
	}

	@Override
	@RoleBehavior
	public List<VO> findAllWithPremission(final String unit, final int page, final int pageSize) {
		final List<PO> poList = this.getGeneralQueryDao().findAllWithPremission(unit, page, pageSize);
		return this.getEntityTransfer().toVO(poList);
	}

}
