/*
 * Holds static, process-wide registries for tracking how entities and mapping files load, plus an
 * on/off switch kept in server properties. The two maps, the list and the set are concurrent
 * collections, so any thread may add to them without extra locking. The switch is reread from
 * ServerProps on every check, so a call to the setter takes effect on the next check.
 */
package com.syrotro.ecp.core.service.dataaccess.actuator;

import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * WEB请求 实体加载 监控常量定义
 */
public class EntityMonitorConst {
	
	/**
	 * HBM文件加载错误的map
	 */
	public static final Map<String,String> ERROR_HBM_LOAD_MAP = new ConcurrentHashMap<String,String>();
	
	/**
	 * HBM文件初始化错误的map
	 */
	public static final Map<String,String> ERROR_HBM_INIT_MAP = new ConcurrentHashMap<String,String>();

	/**
	 * 存储实体实例缓存的数据对象
	 */
	public static final List<String> ENTITY_PERSISTER_LIST = new CopyOnWriteArrayList<String>();
	
	/**
	 * 加载的实体Name缓存的数据对象
	 */
	public static final Set<String> ENTITYNAME_LOAD_SET = new CopyOnWriteArraySet<String>();
	
    /**
     * 实体加载监测开关标示
     */
	public static final String HIBERNATE_ENTITYNAME_LOAD_FLAG = "hibernate.entityname.load.flag";
	
	public static boolean needHibernateEntitynameLoadFlag() {
		// An unset property defaults to "true", so monitoring stays on; any case of "true" counts
		// as on, while "false", "yes" or an empty value turns it off.
		return "true".equalsIgnoreCase(ServerProps.getProperty(HIBERNATE_ENTITYNAME_LOAD_FLAG,"true"));
	}

	public static void setHibernateEntitynameLoadFlag(String hibernateEntitynameLoadFlag) {
		// Writes the key that needHibernateEntitynameLoadFlag reads.
		ServerProps.setProperty(HIBERNATE_ENTITYNAME_LOAD_FLAG,hibernateEntitynameLoadFlag);
	}
	
}
