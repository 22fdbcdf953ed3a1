package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.service.entity.CommonDynamicEntity;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.util.List;

/**
 * 描述:模型与DynamicEntityVO之间的相互转换(动态表数据项/保存支持高效) <br/>
 * <br/>
 * <br/>
 * 
 * @param <VO>
 * @param <PO>
 * 
 */
public interface IDynamicCommonTransfer<VO extends AbstractDynamicValueObject, PO extends CommonDynamicEntity> extends IEcpToolLogic {

    /**
     * 描述:将Entity转为EntityVO <br/>
     * <br/>
     * 
     * @param po
     *            pojo对象
     * @param isDetail
     *            是否取出详细数据
     * @return value object
     */
    public VO toVO(PO po, boolean isDetail);

    /**
     * 描述:批量将Entity转为EntityVO <br/>
     * <br/>
     * 
     * @param poList
     *            pojo集合
     * @param isDetail
     *            是否取出详细数据
     * @return 模型集合
     */
    public List<VO> toVO(List<PO> poList, boolean isDetail);

    /**
     * 描述:将EntityVO转换为Entity <br/>
     * <br/>
     * 
     * @param vo
     *            value model
     * @param isDetail
     *            是否取出详细数据
     * @return PO对象
     */
    public PO toPO(VO vo, boolean isDetail);

    /**
     * 描述:批量将EntityVO转换为Entity <br/>
     * <br/>
     * 
     * @param voList
     *            vo链表
     * @param isDetail
     *            是否取出详细数据
     * @return PO对象LIST
     */
    public List<PO> toPO(List<VO> voList, boolean isDetail);
}
