/*
 * Creates a persistent entity of a given class and copies only the model state from a value object
 * onto it.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.core.framework.model.IDataModel;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.model.IValueObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

/**
 * @ClassName: EntityUtil
 * <p>
 * entity相关公用方法
 * 
 */
public final class EntityUtil implements IEcpToolLogic{

	private EntityUtil() {
		
	}
	
	private static final IEcpLog LOG = EcpLogFactory.getLog(EntityUtil.class);

	/**
	 * 重塑PO实体模型
	 * 
	 * @param vo 标准实体模型
	 * @param entity 扩展实体模型
	 * @return PO实体对象
	 */
	@SuppressWarnings("unchecked")
	public static <PO extends IPersistObject,VO extends IValueObject> PO rebuildPO(VO vo, Class<PO> entity) {
		Object po = ClassUtil.createObject(entity);
		// The state is copied only when the vo implements IDataModel and the new object extends
		// AbstractEntity; otherwise an error is logged and the new object is still returned
		// without that state.
		if(vo instanceof IDataModel && po instanceof AbstractEntity){
			((AbstractEntity)po).setModelState(((IDataModel) vo).getModelState());
		} else if (LOG.isErrorEnabled()) {
			LOG.error("PO模型重塑指定的vo对象必须实现IDataModel接口,po对象必须继承自AbstractEntity");
		}
		// The unchecked cast relies on createObject returning an instance of entity.
		return (PO) po;
	}
}
