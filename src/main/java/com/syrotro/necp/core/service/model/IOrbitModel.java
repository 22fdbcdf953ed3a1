package com.syrotro.necp.core.service.model;

import java.util.Date;

/**
 * 
 *轨迹模型接口
 */
public interface IOrbitModel extends IGeneralModel {
    /** 创建者. **/
    public String getCreator();

    /**
     * 创建者.
     */
    public void setCreator(String newCreator);

    /** 创建时间. **/
    public Date getCreateTime();

    /**
     * 创建时间.
     */
    public void setCreateTime(Date newCreateTime);

    /** 修改者. **/
    public String getModifier();

    /**
     * 修改者.
     */
    public void setModifier(String newModifier);

    /** 最后一次时间. **/
    public Date getLastTime();

    /**
     * 最后一次时间.
     */
    public void setLastTime(Date newLastTime);
}
