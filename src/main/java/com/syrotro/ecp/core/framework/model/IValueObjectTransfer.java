package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.model.IModelTransform;

/**
 * 
 * 描述模型与VO之间的相互转换 <br/>
 * <br/>
 * 
 * @param <VO>
 * @param <PO>
 * 
 */
public interface IValueObjectTransfer<VO extends AbstractValueObject, PO extends AbstractEntity> extends IModelTransform<VO, PO> {
}
