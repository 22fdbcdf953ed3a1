package com.syrotro.ecp.framework.cons;

/**
 * Hibernate常量
 *
 */
public class HibernateConst {
    /**
     * 是否使用hibernate二级缓存
     */
    public static final String USE_LEVEL2_CACHE = "hibernate.cache.use_second_level_cache";
    /**
     * 是否使用Hibernate Query缓存
     */
    public static final String USE_QUERY_CACHE = "hibernate.cache.use_query_cache";
    /**
     * Hibernate Cache provider类路径
     */
    public static final String CACHE_FACTORY_CLASS = "hibernate.cache.region.factory_class";

    /**
     * 默认的Hibernate Cache provider类路径
     */
    public static final String CACHE_FACTORY_CLASS_DEFAULT = "com.syrotro.ecp.framework.jpa.HibernateSecondCacheProvider";

}
