package com.syrotro.ecp.core.framework.model;

import com.syrotro.ecp.core.framework.annotations.Topic;

/**
 * 根据单据配置存储过程信息删除存储过程节点数据缓存通知Model：<br/>
 * <br/>
 * <br/>
 * 
 * 
 */
@Topic(classId = "ecp.tableentity", typeId = "MetaDataRemoveCacheEvent")
public class MetaDataRemoveCacheEventVO extends AbstractValueObject {

    /**
     * Strings default to null and isRemoveAll to false until set.
     */
    private static final long serialVersionUID = 5638770273121014871L;
    /**
     * 单据ClassId
     */
    private String classId;
    /**
     * 单据TypeId
     */
    private String typeId;
    /**
     * 单据Orgid
     */
    private String orgId;
    /**
     * 单据场景
     */
    private String scenceId;
    /**
     * 是否清除全部缓存
     */
    private boolean isRemoveAll;

    /**
     * @return the classId
     */
    public String getClassId() {
        return classId;
    }

    /**
     * @param newClassId
     *            the classId to set
     */
    public void setClassId(String newClassId) {
        classId = newClassId;
    }

    /**
     * @return the typeId
     */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param newTypeId
     *            the typeId to set
     */
    public void setTypeId(String newTypeId) {
        typeId = newTypeId;
    }

    /**
     * @return the orgId
     */
    public String getOrgId() {
        return orgId;
    }

    /**
     * @param newOrgId
     *            the orgId to set
     */
    public void setOrgId(String newOrgId) {
        orgId = newOrgId;
    }

    /**
     * @return the scenceId
     */
    public String getScenceId() {
        return scenceId;
    }

    /**
     * @param newScenceId
     *            the scenceId to set
     */
    public void setScenceId(String newScenceId) {
        scenceId = newScenceId;
    }

    /**
     * @return the isRemoveAll
     */
    public boolean isRemoveAll() {
        return isRemoveAll;
    }

    /**
     * @param newIsRemoveAll
     *            the isRemoveAll to set
     */
    public void setRemoveAll(boolean newIsRemoveAll) {
        // With a boolean field named isRemoveAll, the accessors isRemoveAll and setRemoveAll make
        // the bean property "removeAll". Renaming either method changes that name.
        isRemoveAll = newIsRemoveAll;
    }

}
