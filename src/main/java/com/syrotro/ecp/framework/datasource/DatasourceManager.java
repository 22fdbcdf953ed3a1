/*
 * Keeps a process-wide registry (INSTANCE) of domain data sources and of master/slave JNDI data
 * sources. getJndiDataSource looks up a master by JNDI name and, through initJndiDataSource, finds
 * its slaves named master plus 1, 2 and so on. It records them in jndiMap (ordered list per
 * master), masterMap (name set per master) and slaveMap (name to source). checkAllSlaveDataSource
 * marks slaves in the static FAILURE_SET, which getSlaveDataSource and randomDataSource consult to
 * skip failed slaves. The selection methods fall back to the default main JNDI name or null when
 * no slaves exist.
 */
package com.syrotro.ecp.framework.datasource;

import com.syrotro.ecp.framework.cons.JdbcConst;
import com.syrotro.ecp.framework.jndi.JNDIUtil;
import com.syrotro.ecp.framework.jndi.JndiConst;
import com.syrotro.ecp.framework.util.AppServerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源管理器
 *
 */
public final class DatasourceManager {
	/**
	 * LOG日志实例
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DatasourceManager.class);
	
	/**
	 * 领域数据源关系Map
	 */
	private Map<String, DataSource> datasourceMap = new ConcurrentHashMap<String, DataSource>();
	
	/**
	 * JndiMap,主库JNDI对应的从库数据源列表
	 */
	private Map<String, List<DataSource>> jndiMap = new ConcurrentHashMap<String, List<DataSource>>();
	/**
	 * SlaveMap，从库，仅包含所有的从库信息
	 */
	private Map<String, DataSource> slaveMap = new ConcurrentHashMap<String, DataSource>();
	/**
	 * 主从库关系MAP
	 */
	private Map<String, Set<String>> masterMap = new ConcurrentHashMap<String, Set<String>>();
	
	/**
	 * INSTANCE
	 */
	public static final DatasourceManager INSTANCE = new DatasourceManager();
	
	private static final Random RANDOM = new Random();
	
	/**
	 * A plain HashSet shared by all callers; clear() leaves it untouched, so failure marks persist
	 * until a later check succeeds.
	 */
	private static final Set<String> FAILURE_SET = new HashSet<String>();
	
	private DatasourceManager()
	{
		
	}
	
	/**
	 * 检查连接信息
	 */
	void checkAllSlaveDataSource()
	{
		// Runs the validation query on each slave and marks it failed or recovered. A thrown
		// exception is logged and marks the slave failed.
		Iterator<String> jndiIterator = jndiMap.keySet().iterator();
		
		Iterator<String> it = slaveMap.keySet().iterator();
		DataSource ds = null;
		String key = null;
		Connection conn = null;
		
		while(jndiIterator.hasNext())
		{
			String jndiName = jndiIterator.next();

			int count = 0;
			while(it.hasNext())
			{
				key = it.next();
				ds = slaveMap.get(key);
				
				try
				{
					conn = ds.getConnection();
					
					if(null!=conn)
					{
						// A slave counts as available only when the validation query runs; a
						// success removes any earlier failure mark.
						if(validationConnection(conn))
						{
							count++;
							FAILURE_SET.remove(key);
							if(LOG.isInfoEnabled())
							{
								LOG.info("从库获取连接成功,从库JNDI数据源名称:"+key);
							}
						}
						else
						{
							
							if(LOG.isInfoEnabled())
							{
								LOG.info("从库获取连接失败,请及时恢复,从库JNDI数据源名称:"+key);
							}
							
							FAILURE_SET.add(key);
						}
					}
				}
				catch(Throwable e)
				{
					if(LOG.isErrorEnabled())
					{
						LOG.error("从库获取连接失败,请及时恢复,从库JNDI数据源名称:"+key, e);
					}
					FAILURE_SET.add(key);
				}
				finally
				{
					if(null!=conn)
					{
						try
						{
							conn.close();
						}
						catch(SQLException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
			
			if(LOG.isInfoEnabled())
			{
				LOG.info("主库JNDI数据源名称:"+jndiName+",可用从库个数 "+count);
			}
		}
		
	}
	
	/**
	 * 进行验证
	 * @param conn 连接
	 * @return 连接是否可用
	 */
	private boolean validationConnection(Connection conn)
	{
		// Any Throwable from creating, running or closing the statement yields false; res becomes
		// true only after the statement has been closed.
		String sql = "SELECT MAXID FROM XTMAXIID WHERE IDENTNAME = 'xxx'";
		Statement stmt = null;
		boolean res = false;
		try
		{
			try
			{
				stmt = conn.createStatement();
				stmt.execute(sql);
			}
			finally
			{
				if(null!=stmt)
				{
					stmt.close();
				}
			}
			res = true;
		}
		catch(Throwable e)
		{
			res = false;
		}
		
		return res;
	}
	
	/**
	 * 根据域名称获取数据源
	 * @param domainName 域名称
	 * @return 返回数据源
	 */
	public DataSource lookupByDomainName(String domainName)
	{
		return datasourceMap.get(domainName);
	}
	
	/**
	 * 是否包含领域名称 
	 * @param domainName 域名
	 * @return 是或否
	 */
	public boolean containsDomainName(String domainName)
	{
		return datasourceMap.containsKey(domainName);
	}
	
	/**
	 * 获取默认数据源
	 * @return 返回数据源
	 */
	public DataSource getDefaultDataSource()
	{
		return datasourceMap.get(JdbcConst.COMMON_DOMAIN);
	}
	
	/**
	 * 增加数据源
	 * @param domainName jndi名称
	 * @param dataSource 数据源
	 */
	public void addDataSource(String domainName, DataSource dataSource)
	{
		//已经存在就不再添加了
		if(this.datasourceMap.containsKey(domainName))
		{
			// The first data source registered for a domain wins; later ones under the same name
			// are ignored.
			return ;
		}
		
		this.datasourceMap.put(domainName, dataSource);
	}
	
	/**
	 * 随机获取从库JNDI连接名称
	 * 根据主库名称获取从库JNDI
	 * @param masterJndi 主库JNDI
	 * @return 从库JNDI
	 */
	public String randomSlaveJndiName(String masterJndi)
	{
		//没有配置从库数据源
		if(masterMap.isEmpty())
		{
			return JndiConst.JNDI_DEFAULT_MAIN;
		}
		else
		{
			if(masterMap.containsKey(masterJndi))
			{
				String jndiName = null;
				
				Set<String> set = masterMap.get(masterJndi);
				// Picks by walking the iterator index+1 steps: with three slave names and index 1,
				// the loop calls next twice and returns the second name in the set's iteration
				// order. FAILURE_SET is not consulted.
				int index = RANDOM.nextInt(set.size());
				
				Iterator<String> it = set.iterator();
				while(it.hasNext() && index>=0)
				{
					jndiName = it.next().toString();
					index--;
				}
				return jndiName;
			}
			else
			{
				return JndiConst.JNDI_DEFAULT_MAIN;
			}
		}
	}
	
	/**
	 * 随机获取主库JNDI连接名称
	 * @return 主库JNDI名称
	 */
	public String randomMasterJndiName()
	{
		//没有配置从库数据源
		if(jndiMap.isEmpty())
		{
			return JndiConst.JNDI_DEFAULT_MAIN;
		}
		else
		{
			String jndiName = null;
			// Same index walk as randomSlaveJndiName, over the master names that have slaves.
			int index = RANDOM.nextInt(jndiMap.size());
			
			Iterator<String> it = jndiMap.keySet().iterator();
			while(it.hasNext() && index>=0)
			{
				jndiName = it.next().toString();
				index--;
			}
			return jndiName;
		}
	}
	
	/**
	 * 根据JNDI名称获取数据源，该数据源为主库数据源
	 * @param jndiName JNDI数据源名称
	 * @return 数据源
	 */
	public DataSource getJndiDataSource(String jndiName)
	{
		// Null or blank names return null without any JNDI lookup.
		if(jndiName == null || jndiName.trim().length() <= 0)
		{
			return null;
		}
		
		if(LOG.isInfoEnabled())
		{
			LOG.info("开始查找JNDI数据源,JNDI数据源名称["+jndiName+"]");
		}
		
		// The bare name is tried first, then "jdbc/" plus the name, or under Tomcat
		// "java:/comp/env/jdbc/" plus the name.
		Object object = JNDIUtil.getJndiObject(jndiName);
		if(object == null)
		{
			String masterName = "jdbc/"+jndiName;
			
			//如果是Tomcat环境
			if(AppServerUtil.ServerType.Tomcat.equals(AppServerUtil.getAppServer().getServerType()))
			{
				masterName = "java:/comp/env/jdbc/"+jndiName;
			}
			
			object = JNDIUtil.getJndiObject(masterName);
		}
		
		if(object instanceof DataSource)
		{
			if(LOG.isInfoEnabled())
			{
				LOG.info("查找到JNDI数据源,JNDI数据源名称["+jndiName+"]");
			}
			
			// Each successful lookup also scans JNDI for this master's slaves.
			this.initJndiDataSource(jndiName);
			
			return (DataSource)object;
		}
		else
		{
			if(LOG.isInfoEnabled())
			{
				LOG.info("没有查找到JNDI数据源,JNDI数据源名称["+jndiName+"]");
			}
		}
		return null;
	}
	
	/**
	 * 获取从库数据源，不可用的从库返回null
	 * @param slaveJndiName
	 * @return
	 */
	public DataSource getSlaveDataSource(String slaveJndiName)
	{
		if(this.slaveMap.containsKey(slaveJndiName))
		{
			// Returns null both for unknown names and for slaves currently marked failed.
			if(FAILURE_SET.contains(slaveJndiName))
			{
				return null;
			}
			
			return this.slaveMap.get(slaveJndiName);
		}
		
		return null;
	}
	
	/**
	 * 根据JNDI名称获取数据源
	 * @param jndiName JNDI名称
	 * @return 返回
	 */
	public List<DataSource> getJndiDataSources(String jndiName)
	{
		if(this.jndiMap.containsKey(jndiName))
		{
			return this.jndiMap.get(jndiName);
		}
		else
		{
			// Unknown masters get an empty immutable list, so callers can test isEmpty without a
			// null check.
			return Collections.emptyList();
		}
	}
	
	/**
	 * 取第一个可用的从库数据源
	 * @param jndiName 数据源名称
	 * @return
	 */
	public DataSource randomDataSource(final String jndiName)
	{
		List<DataSource> datasources = this.getJndiDataSources(jndiName);
		
		//如果没有配置从库
		if(datasources.isEmpty())
		{
			if(LOG.isInfoEnabled())
			{
				LOG.info("当前使用主库，数据源名称["+ jndiName+"]");
			}
			
			return null;
		}
		else if(datasources.size() == 1)
		{
			// Slave names follow initJndiDataSource's scheme, the master name plus a 1-based
			// index; for "ds" the only slave is "ds1".
			String slaveName = jndiName+(1);
			if(FAILURE_SET.contains(slaveName))
			{
				return null;
			}
			
			if(LOG.isInfoEnabled())
			{
				LOG.info("当前使用从库，数据源名称["+ slaveName+"]");
			}
			
			return datasources.get(0);
			
		}
		else
		{
			// Returns the first slave whose name is not marked failed rather than a random one.
			// For "ds" with slaves ds1 and ds2, where ds1 is failed, list index 1 (ds2) is
			// returned; null when all are failed.
			for(int i=0; i<datasources.size(); i++)
			{
				//从库名称的序号从1开始
				String slaveName = jndiName+(i+1);
				if(FAILURE_SET.contains(slaveName))
				{
					continue;
				}
				
				if(LOG.isInfoEnabled())
				{
					LOG.info("当前使用从库，数据源名称["+ slaveName+"]");
				}
				
				return datasources.get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * 初始化从库数据源
	 * @param jndiName jndi名称
	 */
	void initJndiDataSource(String jndiName)
	{
		DataSource ds = null;
		int i=1;
		String jndi = null;
		while(true)
		{
			// Probes master+1, master+2 and so on, and stops at the first name that resolves in
			// neither form, so with ds1 and ds3 bound but no ds2 only ds1 is registered.
			jndi = jndiName+(i);
			
			if(LOG.isInfoEnabled())
			{
				LOG.info("开始查找从库JNDI数据源,从库JNDI数据源名称["+jndi+"]");
			}
			// A bound object that is not a DataSource makes this cast throw ClassCastException.
			ds = (DataSource)JNDIUtil.getJndiObject(jndi);
			
			if(ds == null)
			{
				String slaveName = "jdbc/"+jndi;
				
				//如果是Tomcat环境
				if(AppServerUtil.ServerType.Tomcat.equals(AppServerUtil.getAppServer().getServerType()))
				{
					slaveName = "java:/comp/env/jdbc/"+jndi;
				}
				
				ds = (DataSource)JNDIUtil.getJndiObject(slaveName);
			}
			
			if(ds == null)
			{
				break;
			}
			else
			{
				i++;
				
				addDataSource(jndiName, jndi, ds);
			}
		}
		
		if(i>1)
		{
			// i has been incremented once past the last slave found, so i-1 is the slave count.
			int slaveSize = i-1;
			if(LOG.isInfoEnabled())
			{
				LOG.info("数据源["+jndiName+"]使用主从库配置,开启主从库模式,从库有["+slaveSize +"]个.");
			}
		}
	}

	/**
	 * 新增数据源
	 * @param jndiName 主库JNDI
	 * @param slaveJndiName 从库JNDI
	 * @param ds JNDI数据源
	 */
	private void addDataSource(String jndiName, String slaveJndiName, DataSource ds)
	{
		// Keeps the three maps in step: the source list and name set per master, and the lookup
		// from slave name to source.
		if(!jndiMap.containsKey(jndiName))
		{
			jndiMap.put(jndiName, new ArrayList<DataSource>());
		}
		
		if(this.masterMap.containsKey(jndiName))
		{
			this.masterMap.get(jndiName).add(slaveJndiName);
		}
		else
		{
			Set<String> set = new HashSet<String>();
			set.add(slaveJndiName);
			this.masterMap.put(jndiName, set);
		}
		jndiMap.get(jndiName).add(ds);
		slaveMap.put(slaveJndiName, ds);
	}
	
	/**
	 * 清空数据源列表
	 */
	/*package*/ void clear()
	{
		this.datasourceMap.clear();
		jndiMap.clear();
		slaveMap.clear();
		masterMap.clear();
	}
}
