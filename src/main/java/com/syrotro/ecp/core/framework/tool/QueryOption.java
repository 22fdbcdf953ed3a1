/*
 * Holds an HQL query string together with its named-parameter map, as a plain mutable pair with no
 * validation; both fields start null until set.
 */
package com.syrotro.ecp.core.framework.tool;

import java.util.Map;

public class QueryOption {

    private String hql;

    private Map<String, Object> param;

    /**
     * 获取hql属性
     */
    public String getHql() {
        return this.hql;
    }

    /**
     * 设置hql属性
     */
    public void setHql(String newhql) {
        this.hql = newhql;
    }

    /**
     * 获取param属性
     */
    public Map<String, Object> getParam() {
        return this.param;
    }

    /**
     * 设置param属性
     */
    public void setParam(Map<String, Object> newparam) {
        this.param = newparam;
    }
}
