/*
 * Builds HQL text for one entity type and runs it through the inherited Hibernate template,
 * applying paging. The entity name and result class put into each query come from getEntityName
 * and getPOClass. Conditions arrive as a raw HQL fragment, as a QueryOption holding HQL plus named
 * parameters, or as a property map that QueryUtil turns into a where clause and that is also
 * passed as the parameter map. The option-taking variants delegate to the plain ones, and a
 * separate count query supports paged results with totals.
 */
package com.syrotro.ecp.core.framework.domain;

import com.syrotro.ecp.core.framework.model.FindOption;
import com.syrotro.ecp.core.framework.tool.PremissionUtil;
import com.syrotro.ecp.core.framework.tool.QueryOption;
import com.syrotro.ecp.core.framework.tool.QueryUtil;
import com.syrotro.ecp.service.dataaccess.EntityDAO;
import com.syrotro.ecp.service.entity.AbstractEntity;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用业务查询服务DAO<br>
 *
 * @param <PO> 实体对象类
 */
public class GeneralBizQueryDao<PO extends AbstractEntity> extends EntityDAO<PO> implements IGeneralBizQueryDao<PO>{

    /**
     * 获取实体系统全名
     * @return
     */
    protected String getEntityName() {
        // The returned value is concatenated directly after "from" in every query built below.
        return null;
    }

    /**
     * 获取实体对象类
     * @return
     */
    public Class<PO> getPOClass() {
        // Used as the result type for entity queries and, by the query role, to match filter keys
        // against entity properties.
        return null;
    }

    /**
     * 按HQL条件字符串分页查询，条件开头的"and"会被去掉。
     *
     * @param filters HQL条件
     * @param pageIndex 页码
     * @param pageSize 每页行数
     * @return
     */

    @Override
    public List<PO> findListByPageWithCondition(String filters, int pageIndex, int pageSize) {
        StringBuffer hql = new StringBuffer(" from ").append(getEntityName());

        // A null or empty fragment produces an unfiltered query over the whole entity, still
        // limited to the requested page.
        if (StringUtil.isNotEmptyString(filters)){
            String result = filters.trim();
            // Drops a leading lowercase "and" so fragments meant to be appended to an existing
            // clause still parse; e.g. "and code = 1" becomes " code = 1", giving " from X where
            // code = 1". The test is case-sensitive, so "AND code = 1" is left as is.
            if (result.startsWith("and")){
                result = result.substring(3);
            }
            hql.append(" where ").append(result);
        }

        // No parameter map is bound here, so the fragment must carry literal values.
        return this.getHibernateTemplate().findByHQL(hql.toString(), pageIndex, pageSize, getPOClass());
    }

    @Override
    public List<PO> findListByPageWithCondition(QueryOption queryOption, int pageIndex, int pageSize) {
        StringBuffer hql = new StringBuffer(" from ").append(getEntityName());

        String filters = null;
        // Starts as an empty map so a null queryOption still hands the template a parameter map.
        Map<String, Object> param=new HashMap<String, Object>();
        if(queryOption!=null){
            filters = queryOption.getHql();
            param=queryOption.getParam();
        }

        // Same leading-"and" stripping as the string variant, applied to the QueryOption's HQL.
        if (StringUtil.isNotEmptyString(filters)){
            String result = filters.trim();
            if (result.startsWith("and")){
                result = result.substring(3);
            }
            hql.append(" where ").append(result);
        }

        // Named parameters in the fragment are bound from the QueryOption's map.
        return this.getHibernateTemplate().findByHQL(hql.toString(),param, pageIndex, pageSize, getPOClass());
    }

    /**
     * 指定过滤条件，当前页码和分页大小来获取所满足条件的数据列表。
     * @param condition
     * @param pageIndex
     * @param pageSize
     * @param option
     * @return
     */
    public List<PO> findListByPageWithConditionOption(String condition, int pageIndex, int pageSize, FindOption option){
        // Delegates to the plain paged query.
        return this.findListByPageWithCondition(condition, pageIndex, pageSize);
    }

    @Override
    public List<PO> findListByPageWithConditionOption(QueryOption queryOption, int pageIndex, int pageSize, FindOption option) {
        // Delegates to the QueryOption-based paged query.
        return this.findListByPageWithCondition(queryOption, pageIndex, pageSize);
    }

    public <T> List<T> findPropertyByKey(String entityName,String propertyName, Map<String, Object> keyValue, Class<T> entity, int pageIndex, int pageSize, FindOption option) {
        // Selects a single property through alias p; e.g. propertyName "items" on entity "a.Order"
        // gives "select p.items from a.Order p".
        StringBuilder hql = new StringBuilder("select p.").append(propertyName).append(" from ").append(entityName).append(" p");
        if(keyValue!=null && !keyValue.isEmpty()) {
            hql.append(" where ");
            // The where clause is only added for a non-empty map, and the same map is then handed
            // to the template as the parameter values.
            QueryUtil.INSTANCE.genHql(keyValue, hql);
        }
        //pageIndex -1:标识出是需要进行不返回rownum条件的查询
        if(pageIndex<0){
            return this.getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), keyValue, entity);
        }
        return this.getHibernateTemplate().findByHQL(hql.toString(), keyValue, pageIndex, pageSize, entity);
    }

    public List<PO> findListByFilter(Map<String, Object> filter, int pageIndex, int pageSize) {
        StringBuilder hql = new StringBuilder("from ").append(getEntityName());
        if (filter != null && !filter.isEmpty()) {
            // The alias p is only declared when a where clause follows, since the generated
            // conditions use it.
            hql.append(" p where ");
            QueryUtil.INSTANCE.genHql(filter,hql);
        }
        return this.getHibernateTemplate().findByHQL(hql.toString(),filter, pageIndex, pageSize, getPOClass());
    }

    /**
     * Counts matching rows with the same map-to-HQL translation as findListByFilter, so the total
     * lines up with its pages.
     */
    public int findCountByCondition(Map<String, Object> condition) {
        StringBuilder hql = new StringBuilder("select count(*) from ").append(getEntityName());
        if (condition != null && !condition.isEmpty()) {
            hql.append(" p where ");
            QueryUtil.INSTANCE.genHql(condition,hql);
        }
        // Run without row limit because the count query returns a single row.
        List<Number> dataList = this.getHibernateTemplate().findByHQLWithoutRowNumLimit(hql.toString(), condition, Number.class);
        // Falls back to 0 when the template returns null or no row.
        return dataList != null && !dataList.isEmpty()? dataList.get(0).intValue(): 0;
    }

    @Override
    public List<PO> findAllWithPremission(String unit,int page,int pageSize){
        // Restricts rows to those whose createUnit is in the bound :units list.
        String hql = "from "+getEntityName()+" where createUnit in (:units)";
        // The permitted unit list is derived from the caller's unit and this entity's name.
        List<String> units = PremissionUtil.INSTANCE.findPremissionUnits(unit,getEntityName());
        return this.getHibernateTemplate().findByHQL(hql,"units",units,page,pageSize,getPOClass());
    }
}
