/*
 * Routes every JDBC and XA call to one underlying data source chosen at call time. The constructor
 * picks the main source, preferring the default main JNDI entry over the one passed in. Spring
 * then calls setBeanFactory, which records whether an "xaDataSource" bean exists, and
 * afterPropertiesSet, which loads extension data sources. On each call getInnerDataSource asks
 * getDataSourceContext for the current CompositeDataSource, lazily attaches the XA bean and a
 * Seata proxy to it, and returns the Seata, XA, JNDI extension or plain source in that priority.
 * The static flags are shared by all instances.
 */
package com.syrotro.ecp.framework.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.pool.DruidPooledConnection;
import com.syrotro.ecp.framework.cons.JdbcConst;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.jndi.JndiConst;
import com.syrotro.ecp.framework.jpa.extds.CompositeDataSource;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceCreator;
import com.syrotro.ecp.framework.jpa.extds.ExtDataSourceRuntime;
import com.syrotro.ecp.framework.jpa.extds.JndiDataSourceInfo;
import com.syrotro.ecp.framework.util.ClassUtil;
import com.syrotro.ecp.framework.util.ReflectUtil;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.sql.XAConnection;
import javax.sql.XADataSource;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.InitializingBean;

public class DataSourceWrapper implements XADataSource, DataSource,
BeanFactoryAware, InitializingBean{
    /**
     * 当前上下文的（可切换）数据源
     */
    private CompositeDataSource defaultDataSource = new CompositeDataSource();;
    
    /**
     * Spring使用的BeanFactory
     */
    private BeanFactory beanFactory;
    
    /**
     * 是否配置了XA数据源
     */
    public static boolean isXaDataSource = false;
    
    /**
     * Seata数据源代理类
     */
    private static final String SEATA_DS_PROXY_CLASS  = "io.seata.rm.datasource.DataSourceProxy";
    
    private static final String SEATA_DS_PROXY_KEY = "seata.datasource.enabled";
    
    public static boolean isSeataDataSource = "true".equalsIgnoreCase(System.getProperty(SEATA_DS_PROXY_KEY));

	/**
	 * 扩展数据源初始化成功标记
	 */
	private boolean useExtDataSource = false;
	
	/**
	 * 扩展数据源运行时
	 */
	private ExtDataSourceRuntime extDataSourceRuntime;
	
	/**
	 * 主数据源是否是JNDI类型的数据源
	 */
	public static boolean isDefaultDataSourceJndi = false;
    
    /**
     * 构造函数
     * @param newdataSource
     */
    public DataSourceWrapper(DataSource newdataSource) {
    	// Checked once at construction; the result is also kept in a static flag that
    	// initExtDataSource passes on to the extension runtime.
    	DataSource jndiDataSource = ExtDataSourceCreator.getJndiDataSource(JndiConst.JNDI_DEFAULT_MAIN);
		isDefaultDataSourceJndi = jndiDataSource!=null;
		if(isDefaultDataSourceJndi) {
			this.defaultDataSource.setDataSource(jndiDataSource);
		}else {
			this.defaultDataSource.setDataSource(newdataSource);
		}
	}
    
    /**加载扩展数据源*/
    public void initExtDataSource() {
    	this.extDataSourceRuntime = new ExtDataSourceRuntime();
    	// When init reports failure the runtime is dropped, so getCompositeDataSource falls back
    	// to defaultDataSource.
    	this.useExtDataSource = extDataSourceRuntime.init(defaultDataSource, isDefaultDataSourceJndi);
		if(!this.useExtDataSource) {
			this.extDataSourceRuntime = null;
		}
    }
	
	public DataSource getDataSource(){
		return this.getInnerDataSource();
	}
		
	/**取得实际数据源*/
	private CompositeDataSource getCompositeDataSource() {
		if(this.useExtDataSource) {
			// The extension runtime picks the context on each call; for a JNDI-backed entry its
			// data source is resolved from JNDI again each time and stored on the context.
			CompositeDataSource cD = this.extDataSourceRuntime.selectExtDataSource();
			if (null != cD.getExtDataSourceInfo() && cD.getExtDataSourceInfo() instanceof JndiDataSourceInfo) {
				JndiDataSourceInfo jd = (JndiDataSourceInfo) cD.getExtDataSourceInfo();
				DataSource realDataSource = ExtDataSourceCreator.getJndiDataSource(jd.getJndi());
				cD.setDataSource(realDataSource);
			}
			return cD;
		}
		return this.defaultDataSource;
	}
    
    /**
     * 取得数据源上下文
     * @return
     */
	private CompositeDataSource getDataSourceContext() {
        CompositeDataSource dsContext = this.getCompositeDataSource();
        // Needs setBeanFactory to have run; if getBean throws, the context keeps no XA source and
        // the lookup is tried again on the next call.
        if (isXaDataSource && dsContext.getXaDataSource() == null){
            try{
                dsContext.setXaDataSource((XADataSource) beanFactory.getBean("xaDataSource"));
            }catch(Exception ex){
            }
        }
        if (isSeataDataSource && dsContext.getSeataDataSource() == null) {
        	// The Seata proxy wraps the XA source when one is attached, otherwise the plain
        	// source, and is built once per context.
        	if (dsContext.getXaDataSource() == null) {
        		dsContext.setSeataDataSource(this.seataWrapper(dsContext.getDataSource()));
        	} else {
        		dsContext.setSeataDataSource(this.seataWrapper((DataSource)dsContext.getXaDataSource()));
        	}
        }
        return dsContext;
    }
	
	/**
	 * 设置数据源
	 * @return
	 */
	private DataSource getInnerDataSource() {
	    CompositeDataSource contextDS = this.getDataSourceContext();
	    DataSource realDataSource = contextDS.getDataSource();
        //若使用了seata数据源，优先使用seata数据源
        if (isSeataDataSource) {
        	if (contextDS.getSeataDataSource() != null) {
        		realDataSource = contextDS.getSeataDataSource();
        	}
        } else {
		    if (contextDS.getXaDataSource() == null) {
				//如果未使用XA数据源，则优先使用JNDI的扩展数据源
				if(null != contextDS.getExtDataSourceInfo() && contextDS.getExtDataSourceInfo() instanceof JndiDataSourceInfo) {
					JndiDataSourceInfo jd = (JndiDataSourceInfo) contextDS.getExtDataSourceInfo();
					realDataSource = ExtDataSourceCreator.getJndiDataSource(jd.getJndi());
				}
			} else {
				realDataSource = (DataSource)contextDS.getXaDataSource();
			}
        }
		return realDataSource;
	}
	
	/**
	 * 增加数据源包装器
	 * @param ds
	 * @return
	 */
    @SuppressWarnings("unchecked")
	private DataSource seataWrapper(DataSource ds) {
    	try {
    		// Seata is loaded by class name through its single-DataSource constructor; if the
    		// class or constructor is unavailable or throws, the stack trace is printed and the
    		// unwrapped source is returned.
    		Class<?> clazz = ClassUtil.getClass(SEATA_DS_PROXY_CLASS);
    		Constructor<?> constructor = clazz.getConstructor(new Class[]{DataSource.class});
    		return (DataSource) constructor.newInstance(new Object[] {ds});
		} catch (Throwable e) {
			e.printStackTrace();
			return ds;
		}
    	
    }

	@Override
	public Connection getConnection() throws SQLException {
		DataSource innerDataSource = getInnerDataSource();
		return innerDataSource.getConnection();
	}

	@Override
	public Connection getConnection(String username, String password)
			throws SQLException {
		DataSource innerDataSource = getInnerDataSource();
		return innerDataSource.getConnection();
	}
	
	public Connection getConnection(String jdbcUrl, String username, String password) throws SQLException {
		
		DataSource innerDataSource = getInnerDataSource();
		
		// Druid pools go through getDruidConnection so that missing credentials are filled in from
		// the properties file.
		if(innerDataSource instanceof DruidDataSource) {
			return getDruidConnection();
		}
		return innerDataSource.getConnection();
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return getInnerDataSource().getLogWriter();
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return getInnerDataSource().getLoginTimeout();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		getInnerDataSource().setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		getInnerDataSource().setLoginTimeout(seconds);
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
	
	public Logger getParentLogger() {
		return null;
	}

	
	@Override
	public void setBeanFactory(BeanFactory factory) {
		// The flag is static, so it affects every instance; getDataSourceContext reads it on each
		// call.
		isXaDataSource = factory.containsBean("xaDataSource");
		beanFactory = factory;
	}

	@Override
	public XAConnection getXAConnection() throws SQLException {
		CompositeDataSource contextDataSource = getDataSourceContext();
		// Returns null when no XA source could be attached to the current context.
		if (contextDataSource.getXaDataSource() != null){
			return contextDataSource.getXaDataSource().getXAConnection();
		}
		return null;
	}

	@Override
	public XAConnection getXAConnection(String user, String password)
			throws SQLException {
		CompositeDataSource contextDataSource = getDataSourceContext();
		if (contextDataSource.getXaDataSource() != null){
			return contextDataSource.getXaDataSource().getXAConnection(user, password);
		}
		return null;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		this.initExtDataSource();
 	}
	
	/**
	 * 用户名或密码未设置时，使用配置文件中的用户名和密码获取druid连接，获取后再清除
	 * @return
	 * @throws SQLException
	 */
	public Connection getDruidConnection() throws SQLException {
		// Precondition: the current inner source must be a DruidDataSource, otherwise this cast
		// throws ClassCastException.
		DruidDataSource datasource = (DruidDataSource)this.getInnerDataSource();
		
		if (datasource == null) {
			return null;
		}
		DruidPooledConnection druidPooledConnection;
		// Locking on the pool keeps concurrent callers from seeing or clearing each other's
		// temporary credentials between setting them, getConnection and the reset.
		synchronized (datasource) {
		String userName = datasource.getUsername();
		String passwd =  datasource.getPassword();
		// Credentials are taken from ServerProps only when either one is missing, and the finally
		// block clears both again even if getConnection throws.
		boolean fromProps = userName == null || passwd == null;
		if (fromProps) {
			//取.properties文件中明文密码和用户名
			datasource.setPassword(ServerProps.getProperty(JdbcConst.PASSWORD_KEY));
			this.setUserName(datasource, ServerProps.getProperty(JdbcConst.USERNAME_KEY));
		}
		
		try {
			druidPooledConnection = datasource.getConnection();
		} finally {
			if (fromProps) {
				try {
					datasource.setPassword(null);
					this.setUserName(datasource, null);
				} catch(Exception e) {
				}
			}
		}
		}
		
		return druidPooledConnection;
	}
	
	private void setUserName(Object obj, String value) {
		
		// Writes the pool's "username" field by reflection; nothing happens when ReflectUtil finds
		// no such field, and exceptions from the write are dropped.
		Field field = ReflectUtil.getField(obj.getClass(), "username");
		if (field != null) {
			// The field's original accessibility is restored in the finally block.
			boolean accessible = field.isAccessible();
			if (!accessible) {
				field.setAccessible(true);
			}
			try
			{
				field.set(obj,  value);
			} catch(Exception e) {
			} finally {
				if (!accessible) {
					field.setAccessible(false);
				}
			}
		}
	}
}
