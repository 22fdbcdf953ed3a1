/*
 * Exposes EntityNameParser through one shared instance. HQL that StringUtil.isNotEmptyString
 * accepts is logged and parsed, and its entity names are returned as a set. Any other input is
 * logged as an error and raises a DataaccessException.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.syrotro.ecp.service.dataaccess.exception.DataaccessException;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>单例模式的Hbm懒加载工具类
 * </pre>
 */
public final class HbmLazyLoadUtil {

	/** LOG:日志记录器 */
	private static final Logger LOG = LoggerFactory.getLogger(HbmLazyLoadUtil.class);
	
	/**
	 * 单一实例
	 */
	public static final HbmLazyLoadUtil INSTANCE = new HbmLazyLoadUtil();

	/**
	 * 私有构造函数
	 */
	private HbmLazyLoadUtil() {

	}
		
	/**
	 * <pre>
	 * 从hql中解析出实体名称
	 * </pre>
	 * @param hql
	 * @return
	 */
	public Set<String> loadHqlResource(String hql){
		
		String currEntityName;
		
		Set<String> fullEntityNames = null;
		
		if(StringUtil.isNotEmptyString(hql)) {
			if (LOG.isInfoEnabled()) {				
				LOG.info("从hql解析获取实体名,hql:" + hql);
			}
			String [] ens = EntityNameParser.parseFromHQL(hql);
			for (int index = 0; index< ens.length; index++){
				currEntityName = ens[index];
				// The set is created only when the parser returns at least one name, so HQL with
				// no recognized entity yields null rather than an empty set, and callers must
				// handle null.
				if(fullEntityNames == null){
					fullEntityNames = new HashSet<String>();
				}
				fullEntityNames.add(currEntityName);
			}			
			return fullEntityNames;
		} else {			
			if (LOG.isErrorEnabled()) {				
				LOG.error("HQL can't be null!");
			}			
			throw new DataaccessException("E0203.0001");
		}
	}
}
