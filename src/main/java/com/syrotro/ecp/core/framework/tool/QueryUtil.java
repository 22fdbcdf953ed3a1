/*
 * Builds an HQL query and its named-parameter map from an example entity. transExample reads the
 * example's non-default field values by reflection, optionally adds a createUnit list, and passes
 * the map to genHql, which appends one condition per entry. Each map key serves as both the
 * property name and the parameter name, so the HQL and the map in the returned QueryOption must
 * stay paired. genHql also drops null-valued entries from the map, because they become "is null"
 * tests that bind no parameter.
 */
package com.syrotro.ecp.core.framework.tool;

import com.syrotro.ecp.service.entity.EntityHelper;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.model.IPersistObject;
import com.syrotro.ecp.service.tool.ClassUtil;
import com.syrotro.ecp.service.tool.IEcpToolLogic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询工具类
 */
public final class QueryUtil implements IEcpToolLogic {

    /**
     * Shared instance; the constructor is private.
     */
    public static final QueryUtil INSTANCE = new QueryUtil();

    private static final IEcpLog LOG = EcpLogFactory.getLog(QueryUtil.class);

    /**
     * Every condition ends with this separator, and its length of 4 is what genHql trims off the
     * end.
     */
    public static final String AND = " and";
    public static final String EQ = " = :";
    public static final String IN = " in (:";
    public static final String ISNULL = " is null";

    /**
     * Holds the getGenericType().toString() forms of short, int and long, both primitive and
     * boxed; fields of these types count only when nonzero.
     */
    private static final Set<String> NUMBER_EXCLUDE = new HashSet<String>();
    private static final Set<String> BOOLEAN_EXCLUDE = new HashSet<String>();

    private static final String SERIALVERSIONUID = "serialVersionUID";

    static {
        NUMBER_EXCLUDE.add("short");
        NUMBER_EXCLUDE.add("class java.lang.Short");
        NUMBER_EXCLUDE.add("int");
        NUMBER_EXCLUDE.add("class java.lang.Integer");
        NUMBER_EXCLUDE.add("long");
        NUMBER_EXCLUDE.add("class java.lang.Long");

        BOOLEAN_EXCLUDE.add("boolean");
        BOOLEAN_EXCLUDE.add("class java.lang.Boolean");
    }

    private QueryUtil() {
        // 私有构造函数
    }

    /**
     * Appends "p.<key>" conditions joined by " and", in map iteration order; for example
     * {code:"A", ids:[1,2], del:null} gives " p.code = :code and p.ids in (:ids) and p.del is
     * null", and "del" is removed from the map. transExample calls it only with a non-empty map,
     * since the last step always cuts four characters.
     */
    public void genHql(Map<String, Object> filters, StringBuilder hql) {
        List<String> remove = null;
        for (Iterator<Map.Entry<String, Object>> it = filters.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value == null) {
                hql.append(" p.").append(key).append(ISNULL).append(AND);
                if (remove == null) {
                    remove = new ArrayList<String>();
                }
                remove.add(key);

            } else if (Collection.class.isAssignableFrom(value.getClass()) || value.getClass().isArray()) {
                hql.append(" p.").append(key).append(IN).append(key).append(")").append(AND);
            } else {
                hql.append(" p.").append(key).append(EQ).append(key).append(AND);
            }
        }
        // Keys are removed after the loop rather than inside it, so the entry-set iterator is not
        // invalidated.
        if (remove != null && !remove.isEmpty()) {
            for (String r : remove) {
                filters.remove(r);
            }
        }
        // Cuts the trailing " and" left by the last condition.
        hql.delete(hql.length() - AND.length(), hql.length());
    }

    /**
     * 根据实例进行HQL查询
     *
     * @param example 查询实例
     * @param unit 组织，为null时不按创建组织过滤
     * @return 查询选项
     */
    public <T extends IPersistObject> QueryOption transExample(T example, String unit) {
        String entityName = EntityHelper.getEntityName(example);
        StringBuilder hql = new StringBuilder("from ").append(entityName);
        QueryOption option = new QueryOption();
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Field> fields = ClassUtil.getClassFieldMap(example.getClass());
        if (!fields.isEmpty()) {
            for (Iterator<Map.Entry<String, Field>> it = fields.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Field> entry = it.next();
                String pname = entry.getKey();
                Field fld = entry.getValue();
                try {
                    // serialVersionUID is a class constant, not a queried property.
                    if (SERIALVERSIONUID.equals(pname)) {
                        continue;
                    }
                    // Lets private fields be read.
                    fld.setAccessible(true);
                    Object pvalue = fld.get(example);
                    if (pvalue != null) {
                        // An int field holding 0 or a Long holding 0L is treated as unset and
                        // skipped; float and double are not in the set, so 0.0 is kept.
                        if (NUMBER_EXCLUDE.contains(fld.getGenericType().toString())) {
                            if (((Number) pvalue).longValue() != 0L) {
                                params.put(pname, pvalue);
                            }
                        } else if (BOOLEAN_EXCLUDE.contains(fld.getGenericType().toString())) {
                            // Only true is kept; false counts as unset.
                            if ((Boolean) pvalue) {
                                params.put(pname, pvalue);
                            }
                        } else {
                            params.put(pname, pvalue);
                        }
                    }
                } catch (Exception e) {
                    // A field that cannot be read is logged and left out of the query instead of
                    // failing the whole call.
                    if (LOG.isWarnEnabled()) {
                        LOG.warn("实体[" + entityName + "]读取属性[ " + pname + "]值失败");
                    }
                }
            }
        }
        
        // The createUnit list becomes an "in" condition through genHql.
        if(unit != null){
            //自动添加创建组织字段
            List<String> createUnits = PremissionUtil.INSTANCE.findPremissionUnits(unit, entityName);
            params.put("createUnit", createUnits);
        }

        // With no parameters the HQL stays "from <entity>" with no alias or where clause; for
        // example, name="x", age=0, active=false gives "from E p where  p.name = :name" with
        // {name:"x"}.
        if (!params.isEmpty()) {
            hql.append(" p where ");
            // 生成HQL语句
            genHql(params, hql);
        }
        option.setHql(hql.toString());
        option.setParam(params);
        return option;
    }

    /**
     * 根据实例进行HQL查询
     *
     * @param example 查询实例
     * @return 查询选项
     */
    public <T extends IPersistObject> QueryOption transExample(T example) {
        // Equivalent to a null unit, so no createUnit filter is added.
        return transExample(example, null);
    }

}
