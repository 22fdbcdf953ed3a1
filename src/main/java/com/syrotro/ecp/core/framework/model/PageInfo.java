package com.syrotro.ecp.core.framework.model;

import java.io.Serializable;

/**
 * 描述：分页信息<br/>
 * <br/>
 * <br/>
 * 
 * 
 */
public class PageInfo implements Serializable {

    /**
     * 序列化字段
     */
    private static final long serialVersionUID = 1L;

    /**
     * 总记录数
     */
    private int totalRowCount;

    /**
     * 每页记录数
     */
    private int pageSize;

    /**
     * 页码
     */
    private int page;

    /**
     * 获取totalRowCount
     * 
     * @return 总记录数
     */
    public int getTotalRowCount() {
        return totalRowCount;
    }

    /**
     * 设置totalRowCount
     * 
     * @param newtotalRowCount
     *            总记录数
     */
    public void setTotalRowCount(int newtotalRowCount) {
        // All three fields default to 0 and accept any int, including negatives. None is derived
        // from another here.
        this.totalRowCount = newtotalRowCount;
    }

    /**
     * 获取pageSize
     * 
     * @return 每页记录数
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置pageSize
     * 
     * @param newpageSize
     *            每页记录数
     */
    public void setPageSize(int newpageSize) {
        // A pageSize of 0 is accepted, so any caller that divides totalRowCount by it must guard
        // that case.
        this.pageSize = newpageSize;
    }

    /**
     * 获取page
     * 
     * @return 页码
     */
    public int getPage() {
        return page;
    }

    /**
     * 设置page
     * 
     * @param newpage
     *            页码
     */
    public void setPage(int newpage) {
        this.page = newpage;
    }

}
