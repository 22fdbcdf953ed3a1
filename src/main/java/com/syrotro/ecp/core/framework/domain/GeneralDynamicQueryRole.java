/*
 * Implements the dynamic query operations by resolving an entity name from classId and typeId,
 * calling the DAO, and converting the returned PO entities to VO objects through a transfer. The
 * injected transfer is used when set; otherwise one is looked up per object through
 * TransferAccess. In the list methods the transfer is picked from the first PO only and applied to
 * the whole list. Empty results give null, and a missing transfer throws DynamicEntityException.
 * The WithOption variants wrap the plain result in a ComplexValueObject; only
 * findListByPageWithConditionOption passes the option on to the DAO, and no method reads the
 * context argument.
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
import java.util.List;
import java.util.Map;

/**
 * @ClassName GeneralDynamicQueryRole
 * @Description 动态查询角色实现类，处理具体查询的实现
 */
public class GeneralDynamicQueryRole<VO extends DynamicValueObject, PO extends DynamicEntity, DAO extends IGeneralDynamicQueryDao<PO>,TRANSFER extends IValueObjectTransfer<VO, PO>> implements IGeneralDynamicQueryRole<VO> {
	
	/**
	 * Used only by findDisplayModel, to report an empty id list and a failed display-model
	 * conversion.
	 */
	private final static IEcpLog LOG = EcpLogFactory.getLog(GeneralDynamicQueryRole.class);
	
	private static final String DISPLAYMODELTRANSFER_INTERFACE = "com.syrotro.ecp.core.framework.model.IDisplayModelTransfer";

	private DAO entityDao;
	private TRANSFER entityTransfer;
	
	public void setEntityDao(DAO newentityDao) {
		this.entityDao = newentityDao;
	}
	
	public DAO getEntityDao() {
		return this.entityDao;
	}

	public void setTransfer(TRANSFER transfer) {
		this.entityTransfer = transfer;
	}
	
	/**
	 * An injected transfer takes precedence; without one, the transfer is resolved from the given
	 * object each time, and every caller treats a null result as a missing converter.
	 */
	@SuppressWarnings("unchecked")
	public TRANSFER getTransfer(Object entity) {
		return entityTransfer == null ? (TRANSFER) TransferAccess.getTransferByEntity(entity) : entityTransfer;
	}
	
	public VO find(IEcpDataContext context, String classId, String typeId, Serializable primaryKey) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		// A miss returns null before any transfer is resolved, so an unknown entity type does not
		// throw.
		PO po = getEntityDao().find(currentEntityName, primaryKey);
		if(po != null) {
			TRANSFER transfer = getTransfer(po);
			if(transfer != null) 
				return transfer.toVO(po);
			else 
				throw new DynamicEntityException("未找到相应的数据转换器");
		} else 
			return null;
		
	}

	public List<VO> findByExample(IEcpDataContext context, String classId, String typeId, VO example, int page, int pageSize) {
		// The transfer is chosen from the example VO itself, so a missing converter fails before
		// the DAO is queried.
		TRANSFER transfer =  getTransfer(example);
		if(transfer != null) {
			List<PO> dpoList = getEntityDao().findByExample(transfer.toPO(example), page, pageSize);
			// Returns null for a null or empty list, or when the first element is null; otherwise
			// the whole list is converted.
			return (dpoList != null && dpoList.size() > 0 && dpoList != null && dpoList.size() > 0 && dpoList.get(0) != null) ? transfer.toVO(dpoList) : null;
		} else 
			throw new DynamicEntityException("未找到相应的数据转换器");	
	}

	public VO findByKey(IEcpDataContext context, String classId, String typeId, VO keyVO) {
		// The whole keyVO is used as the primary key, which compiles because the VO bound is
		// Serializable.
		return find(context, classId, typeId, keyVO);
	}

	public ComplexValueObject<VO> findWithOption(IEcpDataContext context, String classId, String typeId, Serializable key, FindOption option) {
		VO vo = find(context, classId, typeId, key);
		// The wrapper is returned even when vo is null, unlike findListByPageWithConditionOption,
		// which returns null itself.
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(vo);
		return valueObj;
	}

	public ComplexValueObject<List<VO>> findByExampleWithOption(IEcpDataContext context, String classId, String typeId, VO example, int page,
			int pageSize, FindOption option) {
		List<VO> voList = findByExample(context, classId, typeId, example, page, pageSize);
		ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
		valueObj.setValueObject(voList);
		return valueObj;
	}

	public ComplexValueObject<VO> findByKeyWithOption(IEcpDataContext context, String classId, String typeId, VO keyVO, FindOption option) {
		VO vo = findByKey(context, classId, typeId, keyVO);
		ComplexValueObject<VO> valueObj = new ComplexValueObject<VO>();
		valueObj.setValueObject(vo);
		return valueObj;
	}


	
	public List<VO> findListByPageWithCondition(IEcpDataContext context, String classId, String typeId, List<ItemCondition> conditions, int pageIndex, int pageSize) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		// The conditions become an HQL fragment plus its parameter map; the DAO places the
		// fragment after "where".
		QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		List<PO> poList = getEntityDao().findListByPageWithCondition(currentEntityName, queryOption.getHql(), queryOption.getParam(), pageIndex, pageSize);
		//将PO转换成VO
		if(poList != null && poList.size() > 0) {
			TRANSFER transfer = getTransfer(poList.get(0));
			if(transfer != null)
				return transfer.toVO(poList);
			else 
				throw new DynamicEntityException("未找到相应的数据转换器");
		}else 
			return null;
	}
	
	public ComplexValueObject<List<VO>> findListByPageWithConditionOption(IEcpDataContext context, String classId, String typeId,
			List<ItemCondition> conditions, int pageIndex, int pageSize, FindOption option) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		QueryOption queryOption = ExplainConditionUtil.explainConditionOption(conditions);
		List<PO> poList = getEntityDao().findListByPageWithConditionOption(currentEntityName, queryOption.getHql(), queryOption.getParam(), pageIndex, pageSize, option);
		//将PO转换成VO
		if(poList != null && poList.size() > 0) {
			TRANSFER transfer = getTransfer(poList.get(0));
			if(transfer != null) {
				List<VO> result =  transfer.toVO(poList);
				ComplexValueObject<List<VO>> valueObj = new ComplexValueObject<List<VO>>();
				valueObj.setValueObject(result);
				return valueObj;
			} else 
				throw new DynamicEntityException("未找到相应的数据转换器");
		} else 
			return null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<DisplayModel> findDisplayModel(IEcpDataContext context, String classId, String typeId, List<Serializable> idList) {
		// Missing ids short-circuit to null without a query; the message is logged only at debug
		// level.
		if (idList == null || idList.size() == 0) {
			if(LOG.isDebugEnabled()) 
				LOG.debug("ID列表为空，请检查！");
			return null;
		} else {
			String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
			List<PO> poList = getEntityDao().findByPrimaryKeys(currentEntityName, idList);
			if (poList != null && poList.size() > 0) {
				// Display models come only from transfers that also implement
				// IDisplayModelTransfer; any other transfer type falls through to null.
				if(getTransfer(poList.get(0)) instanceof IDisplayModelTransfer) {
					List<DisplayModel> displayModelList = null;
					IDisplayModelTransfer dmTransfer;
					try {
						// A new instance of the resolved transfer's class is built through its
						// no-argument constructor instead of reusing it. Any failure in
						// instantiation or conversion is logged and rethrown wrapped in
						// GeneralQueryRoleException.
						dmTransfer = (IDisplayModelTransfer) getTransfer(poList.get(0)).getClass().newInstance();
						// Conversion happens in two steps: POs to VOs, then VOs to display models.
						List<VO> voList = dmTransfer.toVO(poList);						
						displayModelList = dmTransfer.toDM(voList);
					} catch (Exception e) {
						if(LOG.isErrorEnabled()) 
							LOG.error("无法实例化显示模型转换器，请检查！");
						throw new GeneralQueryRoleException(e);
					} 
					return displayModelList;
				}
			}
			return null;
		}
	}

	public int findNumberByFilter(IEcpDataContext context, String classId, String typeId, Map<String, Object> filters) {
		String currentEntityName = GeneralDynamicEntityUtil.getEntityName(classId, typeId);
		// The raw filter map reaches the DAO unchanged, and a count of zero is returned when
		// nothing matches.
		return getEntityDao().findNumberByFilter(currentEntityName, filters);
	}


}
