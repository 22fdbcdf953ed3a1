/*
 * Extends ComplexValueObject with a PageInfo carried alongside the payload; it stays null until
 * setPageInfo is called and is held by reference.
 */
package com.syrotro.ecp.core.framework.model;

/**
 * 描述：分页集合模型对象<br/>
 * <br/>
 * <br/>
 * 
 * 
 */
public class PageComplexValueObject<VOOrVoList> extends ComplexValueObject<VOOrVoList> {

    private static final long serialVersionUID = 1L;

    /**
     * 分页信息
     */
    private PageInfo pageInfo;

    /**
     * 获取pageInfo
     * 
     * @return 分页信息
     */
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * 设置pageInfo
     * 
     * @param newpageInfo
     *            分页信息
     */
    public void setPageInfo(PageInfo newpageInfo) {
        this.pageInfo = newpageInfo;
    }

}
