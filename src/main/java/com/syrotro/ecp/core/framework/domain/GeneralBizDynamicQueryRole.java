/*
 * Reads dynamic entities and returns them as value objects. Each lookup builds an entity name from
 * classId and typeId and asks the injected DAO for persistent entities. A transfer then converts
 * those entities, either the one set with setTransfer or, when none is set, one looked up from the
 * object at hand. The *WithOption variants delegate to their plain counterparts and wrap the
 * result in a ComplexValueObject. Only the condition-based paged query passes its FindOption on to
 * the DAO. setEntityDao must be called before any query, since every query goes through
 * getEntityDao.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;
import com.syrotro.ecp.core.framework.domain.exception.GeneralQueryRoleException;
import com.syrotro.ecp.core.framework.functor.exception.DynamicEntityException;
import com.syrotro.ecp.core.framework.internal.access.TransferAccess;
import com.syrotro.ecp.core.framework.model.ComplexValueObject;
import com.syrotro.ecp.core.framework.model.DisplayModel;
import com.syrotro.ecp.core.framework.model.DynamicValueObject;
import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.model.IDisplayModelTransfer;
import com.syrotro.ecp.core.framework.model.IValueObjectTransfer;
import com.syrotro.ecp.core.framework.model.ItemCondition;
import com.syrotro.ecp.core.framework.tool.ExplainConditionUtil;
import com.syrotro.ecp.core.framework.tool.GeneralDynamicEntityUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.service.entity.DynamicEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * @Description:通用的查询动态领域角色类<br><br>
 * 
 *                       VO:模型泛型
 *                       PO:动态实体泛型
 *                       DAO:动态持久层泛型
 *                       TRANSFER:数据传输器泛型
 **/

@SuppressWarnings("hiding")
public class GeneralBizDynamicQueryRole<VO extends DynamicValueObject, PO extends DynamicEntity, DAO extends IGeneralBizDynamicQueryDao<PO>, TRANSFER extends IValueObjectTransfer<VO, PO>>
		implements IGeneralBizDynamicQueryRole<VO> {
	private static final IEcpLog LOG = EcpLogFactory
			.getLog(GeneralBizDynamicQueryRole.class);

	/**
	 * Compared against the first interface that a transfer class declares directly.
	 * findDisplayModel builds display models only on a match, so a transfer that inherits this
	 * interface, or lists it after another, takes the null path.
	 */
	private static final String DISPLAYMODELTRANSFER_INTERFACE = "com.syrotro.ecp.core.framework.model.IDisplayModelTransfer";

	/**
	 * 持久层bean
	 */
	private DAO entityDao;
	/**
	 * 转化器bean
	 */
	private TRANSFER entityTransfer;

	public void setEntityDao(DAO newentityDao) {
		entityDao = newentityDao;
	}

	public DAO getEntityDao() {
		return this.entityDao;
	}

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
		// A transfer set explicitly is used for every entity. Only when none is set is the
		// converter resolved from the given object, so the result can differ per argument and can
		// be null.
		if (entityTransfer == null) {
			return (TRANSFER) TransferAccess.getTransferByEntity(entity);
		}
		return this.entityTransfer;
	}

	/**
	 * Returns null when the DAO finds no entity for the key. If an entity is found but no transfer
	 * can be resolved for it, a DynamicEntityException is raised instead.
	 */
	public VO find(IEcpDataContext context, String classId, String typeId,
			Serializable primaryKey) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(
				classId, typeId);
		PO po = getEntityDao().find(currentEntityName,
				primaryKey);
		if (po != null) {
			TRANSFER transfer = getTransfer(po);
			if (transfer != null) {
				return transfer.toVO(po);
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		return null;
	}

	public List<VO> findByExample(IEcpDataContext context, String classId,
			String typeId, VO example, int page, int pageSize) {
		// The transfer is resolved from the example VO before any query runs, so a missing
		// converter fails even when no rows would match.
		TRANSFER transfer = getTransfer(example);
		if (transfer != null) {
			List<PO> dpoList = getEntityDao().findByExample(
					transfer.toPO(example), page, pageSize);
			// Null is returned for an empty or null page and when the first row is null. Otherwise
			// the whole page is converted with the transfer chosen from the example.
			if (dpoList != null && dpoList.size() > 0 && dpoList != null
					&& dpoList.size() > 0) {
				if (dpoList.get(0) != null) {
					return transfer.toVO(dpoList);
				}
			}
			return null;
		} else {
			throw new DynamicEntityException("未找到相应的数据转换器");
		}

	}

	public VO findByKey(IEcpDataContext context, String classId,
			String typeId, VO keyVO) {
		// The whole key VO is passed to find as the primary key, not a field taken from it.
		return this.find(context, classId, typeId, keyVO);
	}

	public ComplexValueObject<VO> findWithOption(
			IEcpDataContext context, String classId,
			String typeId, Serializable key, FindOption option) {
		// option is not consulted. The wrapper is always created, even when the VO inside is null.
		VO vo = this.find(context, classId, typeId, key);
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(vo);
		return valueObj;

	}

	public ComplexValueObject<List<VO>> findByExampleWithOption(
			IEcpDataContext context, String classId,
			String typeId, VO example, int page, int pageSize,
			FindOption option) {
		List<VO> voList = this.findByExample(context, classId, typeId, example,
				page, pageSize);
		ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
		valueObj.setValueObject(voList);
		return valueObj;
	}

	@Override
	public ComplexValueObject<VO> findByKeyWithOption(
			IEcpDataContext context, String classId, String typeId,
			VO keyVO, FindOption option) {
		VO vo = this.findByKey(context, classId, typeId, keyVO);
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(vo);
		return valueObj;
	}

	@Override
	public List<VO> findListByPageWithCondition(
			IEcpDataContext context, String classId, String typeId,
			List<ItemCondition> conditions, int pageIndex, int pageSize) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		// Conditions become a query string plus parameters, which the DAO applies to the named
		// entity. pageIndex and pageSize are passed through unchanged.
		QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		List<PO> poList = getEntityDao().findListByPageWithCondition(
				currentEntityName, queryOption.getHql(), queryOption.getParam(), pageIndex, pageSize);
		if (poList != null && poList.size() > 0) {
			// The transfer of the first row converts the whole page, so all rows share one
			// converter. An empty page gives null, not an empty list.
			TRANSFER transfer = getTransfer(poList.get(0));
			if (transfer != null) {
				return transfer.toVO(poList);
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		return null;
	}

	@Override
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(
			IEcpDataContext context, String classId, String typeId,
			List<ItemCondition> conditions, int pageIndex, int pageSize,
			FindOption option) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		// Unlike findWithOption and the other wrappers, this method hands option to the DAO. An
		// empty page returns null rather than an empty wrapper.
		List<PO> poList = getEntityDao().findListByPageWithConditionOption(
				currentEntityName, queryOption.getHql(), queryOption.getParam(), pageIndex, pageSize, option);
		if (poList != null && poList.size() > 0) {
			TRANSFER transfer = getTransfer(poList.get(0));
			if (transfer != null) {
				List<VO> result = transfer.toVO(poList);
				ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
				valueObj.setValueObject(result);
				return valueObj;
			} else {
				throw new DynamicEntityException("未找到相应的数据转换器");
			}
		}
		return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<DisplayModel> findDisplayModel(IEcpDataContext context,
			String classId, String typeId, List<Serializable> idList) {
		if (idList == null || idList.size() == 0) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("ID列表为空，请检查！");
			}
			return null;
		}
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		List<PO> poList = getEntityDao().findByPrimaryKeys(
				currentEntityName, idList);
		if (poList != null && poList.size() > 0) {
			// Only the first directly declared interface of the first row's transfer class is
			// inspected.
			Class<?>[] interfaces = getTransfer(poList.get(0)).getClass()
					.getInterfaces();
			String interfaceName = interfaces.length > 0 ? interfaces[0]
					.getName() : "";
			if (StringUtil.isEqualsIgnoreCase(interfaceName,
					DISPLAYMODELTRANSFER_INTERFACE)) {
				try {
					// A new instance is built from the transfer's class by its no-argument
					// constructor, not the bean itself. It converts entities to VOs and then VOs
					// to display models. Any failure in either step is wrapped in
					// GeneralQueryRoleException.
					IDisplayModelTransfer<VO, PO> dmTransfer = (IDisplayModelTransfer) getTransfer(
							poList.get(0)).getClass().newInstance();
					List<VO> voList = dmTransfer.toVO(poList);
					List<DisplayModel> displayModelList = dmTransfer
							.toDM(voList);
					return displayModelList;
				} catch (Exception e) {
					if (LOG.isErrorEnabled()) {
						LOG.error("无法实例化显示模型转换器，请检查！");
					}
					throw new GeneralQueryRoleException(e);
				}
			}
		}
		return null;
	}

	@Override
	public int findNumberByFilter(IEcpDataContext context, String classId,
			String typeId,Map<String,Object> filters) {
		//取动态配置查询
		String currentEntityName = GeneralDynamicEntityUtil
				.getEntityName(classId,typeId);
		return getEntityDao().findNumberByFilter(currentEntityName,filters);
	}
	
	@Override
	public List<VO> findAllWithPremission(String unit,
			String entityName, int page, int pageSize) {
		// entityName is used as given rather than derived from class and type ids.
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
		// Returns the immutable empty list here, whereas the other list queries in this class
		// return null for no rows.
		return Collections.emptyList();
	}

}
