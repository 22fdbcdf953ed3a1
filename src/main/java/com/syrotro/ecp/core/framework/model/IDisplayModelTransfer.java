package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.entity.AbstractEntity;

import java.util.List;

/**
 * 
 * 描述模型与VO之间的相互转换 <br/>
 * 
 * <br/>
 * 
 * @param <VO>
 * @param <PO>
 */
public interface IDisplayModelTransfer<VO extends AbstractValueObject, PO extends AbstractEntity> extends IValueObjectTransfer<VO, PO> {

    /**
     * 获取Dynamic model
     * 
     * @param vo
     *            vo
     * @return model
     */
    public DisplayModel toDM(VO vo);

    /**
     * 获取Dynamic model list
     * 
     * @param voList
     *            VO List
     * @return model list
     */
    public List<DisplayModel> toDM(List<VO> voList);

}
