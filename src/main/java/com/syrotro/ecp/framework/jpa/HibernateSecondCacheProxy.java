/*
 * Implements Hibernate's second-level cache RegionFactory by forwarding every call to one delegate
 * RegionFactory, the first element of the list ClassUtil.findObjectByInterface returns. The
 * delegate is looked up lazily by init(), which only isMinimalPutsEnabledByDefault and
 * getDefaultAccessType call. start, stop, nextTimestamp and the five build methods use whatever
 * delegate is already stored, so they forward only after one of those two methods has run. Without
 * a delegate, each method falls back to a fixed result or throws
 * NoCacheRegionFactoryAvailableException.
 */
package com.syrotro.ecp.framework.jpa;

import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.List;
import java.util.Properties;

import org.hibernate.boot.spi.SessionFactoryOptions;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.NoCacheRegionFactoryAvailableException;
import org.hibernate.cache.spi.CacheDataDescription;
import org.hibernate.cache.spi.CollectionRegion;
import org.hibernate.cache.spi.EntityRegion;
import org.hibernate.cache.spi.NaturalIdRegion;
import org.hibernate.cache.spi.QueryResultsRegion;
import org.hibernate.cache.spi.RegionFactory;
import org.hibernate.cache.spi.TimestampsRegion;
import org.hibernate.cache.spi.access.AccessType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 二级缓存代理类
 * <p>
 * 如果有多个regionfactory，取classpath下的第一个
 */
public class HibernateSecondCacheProxy implements RegionFactory {
	private static final long serialVersionUID = -7984041969167205441L;
	/**
	 * Stays null while the lookup yields null or an empty list, and every method below then takes
	 * its no-delegate branch.
	 */
	private RegionFactory regionFactory = null;
	
    private static final Logger logger = LoggerFactory.getLogger(HibernateSecondCacheProxy.class);

    /**
     * The lookup is repeated on each call for as long as the field is still null, so a delegate
     * that appears later is still picked up; once set, it is never replaced.
     */
    private void init() {
    	if ( regionFactory==null ) {
    		List<RegionFactory> regionFactoryList = ClassUtil.findObjectByInterface(RegionFactory.class);
    		if ( regionFactoryList != null && !regionFactoryList.isEmpty() ) {
    			regionFactory = regionFactoryList.get(0); // 取第一个
    		}
    	}
    }
    
    /**
     * Does not call init(), so the delegate is started only if it was already resolved; otherwise
     * start just logs.
     */
    public void start(SessionFactoryOptions settings, Properties properties) throws CacheException {
    	if ( logger.isInfoEnabled() ) {
    		logger.info("HibernateSecondCacheProxy started");
    	}
    	if ( regionFactory != null ) {
    		regionFactory.start(settings, properties);
    	}
    }
    
    public void stop() {
    	if ( logger.isInfoEnabled() ) {
    		logger.info("HibernateSecondCacheProxy stoped");
    	}
    	if ( regionFactory != null ) {
    		regionFactory.stop();
    	}
    }

    /**
     * Resolves the delegate first and answers false when none exists.
     */
    public boolean isMinimalPutsEnabledByDefault() {
    	init();
    	if ( regionFactory != null ) {
    		return regionFactory.isMinimalPutsEnabledByDefault();
    	}
    	return false;
    }

	/**
	 * Resolves the delegate first; with none, callers get null instead of an access type.
	 */
	public AccessType getDefaultAccessType() {
    	init();
    	if ( regionFactory != null ) {
    		return regionFactory.getDefaultAccessType();
    	}
		return null;
	}


	/**
	 * The fallback counts tenths of a second, since milliseconds are divided by 100; for example
	 * 12,345 ms gives 123.
	 */
	public long nextTimestamp() {
		if ( regionFactory != null ) {
			return regionFactory.nextTimestamp();
		}
		return System.currentTimeMillis() / 100;
	}

	/**
	 * This and the other build methods share one rule: forward when a delegate exists, otherwise
	 * throw NoCacheRegionFactoryAvailableException instead of returning a region.
	 */
	public EntityRegion buildEntityRegion(String regionName, Properties properties, CacheDataDescription metadata)
			throws CacheException {
		if ( regionFactory != null ) {
			return regionFactory.buildEntityRegion(regionName, properties, metadata);
		}
		throw new NoCacheRegionFactoryAvailableException();
	}

	public NaturalIdRegion buildNaturalIdRegion(String regionName, Properties properties,
			CacheDataDescription metadata) throws CacheException {
		if ( regionFactory != null ) {
			return regionFactory.buildNaturalIdRegion(regionName, properties, metadata);
		}
		throw new NoCacheRegionFactoryAvailableException();
	}

	public CollectionRegion buildCollectionRegion(String regionName, Properties properties,
			CacheDataDescription metadata) throws CacheException {
		if ( regionFactory != null ) {
			return regionFactory.buildCollectionRegion(regionName, properties, metadata);
		}
		throw new NoCacheRegionFactoryAvailableException();
	}

	public QueryResultsRegion buildQueryResultsRegion(String regionName, Properties properties) throws CacheException {
		if ( regionFactory != null ) {
			return regionFactory.buildQueryResultsRegion(regionName, properties);
		}
		throw new NoCacheRegionFactoryAvailableException();
	}

	public TimestampsRegion buildTimestampsRegion(String regionName, Properties properties) throws CacheException {
		if ( regionFactory != null ) {
			return regionFactory.buildTimestampsRegion(regionName, properties);
		}
		throw new NoCacheRegionFactoryAvailableException();
	}

}
