package com.syrotro.ecp.service.cache;

/**
 * A cache of query results, handed out by {@link ICacheFactory#getQueryCache(String)}.
 */
public interface IQueryCache<V> {
}
