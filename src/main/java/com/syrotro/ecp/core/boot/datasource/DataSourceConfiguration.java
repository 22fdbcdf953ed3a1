/*
 * Builds the application's main Druid connection pool when a class carrying @DataSource imports
 * this configuration, and binds it into JNDI under JndiConst.JNDI_DEFAULT_MAIN. Spring calls
 * setImportMetadata with the importing class's metadata. Connection settings come first from
 * jdbc.* system properties. The annotation's attributes take over only when those properties are
 * absent, incomplete, or the in-memory H2 test pair. Username, password and URL then go through a
 * two-stage decoding attempt, the validation query is picked from the driver name, and optional
 * pool tuning is applied from further system properties. Two beans also expose Druid's monitoring
 * servlet and a web statistics filter.
 */
package com.syrotro.ecp.core.boot.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.druid.support.http.StatViewServlet;
import com.alibaba.druid.support.http.WebStatFilter;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.jndi.JNDIUtil;
import com.syrotro.ecp.framework.jndi.JndiConst;
import com.syrotro.ecp.framework.security.Blowfish;
import com.syrotro.ecp.framework.util.DesUtil;

import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportAware;
import org.springframework.core.annotation.AnnotationAttributes;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.jndi.JndiTemplate;
import org.springframework.orm.jpa.vendor.Database;

/**
 * 系统数据源初始化类。
 * 
 * 
 */
@Configuration
public class DataSourceConfiguration implements ImportAware{
	/** 日志对象 */
	private final static Logger LOG = LoggerFactory.getLogger(DataSourceConfiguration.class);
	
	/**
	 * Spring calls this for the importing class, and all pool setup happens here. The pool ends up
	 * in JNDI as a side effect of configuration processing; no bean method returns it.
	 */
	@Override
	public void setImportMetadata(AnnotationMetadata importMetadata) {
		//从系统全局配置中获取数据源配置信息
		String driver = System.getProperty("jdbc.driver");
		String url = System.getProperty("jdbc.url");
		String username = System.getProperty("jdbc.username");
		String password = System.getProperty("jdbc.password");
		
		//如果发现系统里配置的是H2内存数据库，则视为无配置
		boolean isDefaultDataSource = ("org.h2.Driver".equals(driver) && "jdbc:h2:mem:ECP_TEST".equals(url));
		
		//判断数据源配置信息是否OK
		boolean isDsInfoReady = this.isNotEmptyStr(driver) && this.isNotEmptyStr(url) && this.isNotEmptyStr(username);
		// Driver, url and username must be non-empty, but the password only has to be non-null, so
		// an empty -Djdbc.password= still counts as ready.
		boolean isDsReady = isDsInfoReady && password != null;
		
		//定义数据源常用属性
		Integer initialSize = null;
		Integer maxActive = null;
		Integer maxIdle = null;
		Integer minIdle = null;
		Integer maxWait = null;
		
		//这里，如果系统里没有配置数据源信息 或者 已配置数据库为H2 ，则使用@DataSource注解中定义的数据源信息，
		//不进行其它设置
		if(isDefaultDataSource || !isDsReady){
			// If the annotation's driver is empty, isDsReady keeps its earlier value. The
			// configured H2 pair is then still registered, while incomplete properties register
			// nothing.
			Map<String, Object> mapAttributes = importMetadata.getAnnotationAttributes(DataSource.class.getName());
			AnnotationAttributes attributes = AnnotationAttributes.fromMap(mapAttributes);
			String annoDriver = attributes.getString("driver");
			if(this.isNotEmptyStr(annoDriver)){
				driver = annoDriver;
				url = attributes.getString("url");
				username = attributes.getString("username");
				password = attributes.getString("password");
				// On this path the pool-size variables stay null, so Druid's own defaults apply to
				// them.
				isDsReady = true;
			}
		}
		//系统中有数据源定义，则读取常用参数配置
		else{
			//获取部分常用参数配置的值
			initialSize = this.getPropertyIntegerVal("jdbc.initialSize");
			maxActive = this.getPropertyIntegerVal("jdbc.maxActive");
			maxIdle = this.getPropertyIntegerVal("jdbc.maxIdle");
			minIdle = this.getPropertyIntegerVal("jdbc.minIdle");
			maxWait = this.getPropertyIntegerVal("jdbc.maxWait");
		}
		
		//系统有配置默认数据源，则注册默认数据源
		if(isDsReady){
			//解密用户名、密码和连接地址
			String newUname = new Blowfish().decryptString(username);
			// Username, password and URL are decoded the same way: the Blowfish result is used if
			// non-blank, else the DesUtil result if non-blank, else the value is kept as given.
			// For example, if both return null or whitespace for "sa", username stays "sa".
			if(newUname!=null && newUname.trim().length()>0){
				username = newUname;
			}else{
				newUname = DesUtil.decode(username);
				if(newUname!=null && newUname.trim().length()>0)
					username = newUname;
			}
			String newPwd = new Blowfish().decryptString(password);
			if(newPwd!=null && newPwd.trim().length()>0){
				password = newPwd;
			}else{
				newPwd = DesUtil.decode(password);
				if(newPwd!=null && newPwd.trim().length()>0)
					password = newPwd;
			}
			String newUrl = new Blowfish().decryptString(url);
			if(newUrl!=null && newUrl.trim().length()>0){
				url = newUrl;
			}else{
				newUrl = DesUtil.decode(url);
				if(newUrl!=null && newUrl.trim().length()>0)
					url = newUrl;
			}
			
			// The subclass is used so that the pool's JNDI Reference also carries the pool
			// settings.
			DruidDataSource dataSource = new EcpDruidDataSource();
			dataSource.setDriverClassName(driver);
			dataSource.setUrl(url);
			dataSource.setUsername(username);
			dataSource.setPassword(password);
			String validationQuery=this.getValidationQuery(driver);
			if(LOG.isInfoEnabled()) {
				LOG.info("数据源属性配置,属性名:validationQuery  属性值: "+validationQuery);
			}

			dataSource.setValidationQuery(validationQuery);
			this.buildDataSourceWithParam(dataSource, initialSize, maxActive, maxIdle, minIdle, maxWait);
			// buildDataSourceWithPro reads system properties on both branches, so flags such as
			// testOnBorrow apply even when the annotation supplied the connection settings.
			this.buildDataSourceWithPro(dataSource);
			
			//注册到JNDI
			JndiTemplate template = JNDIUtil.getJndiTemplate();
			// catalina.base is set when running inside Tomcat. In that case the shared template
			// gets Tomcat's java: URL context factory before registJndi is called.
			if(System.getProperty("catalina.base") != null){
				Properties environment = new Properties();
				environment.setProperty("java.naming.factory.initial", "org.apache.naming.java.javaURLContextFactory");
				template.setEnvironment(environment);		
			}
			
			JNDIUtil.registJndi(JndiConst.JNDI_DEFAULT_MAIN, dataSource);
		}
	}
	
	/**
	 * 设置数据源其它属性
	 * @param dataSource 数据源
	 * @param initialSize 数据源初始化连接数
	 * @param maxActive 连接池最大数目
	 * @param maxIdle 连接池最大空闲
	 * @param minIdle 连接池最小空闲
	 * @param maxWait 获取连接池最大等待时间
	 */
	private void buildDataSourceWithParam(DruidDataSource dataSource, Integer initialSize, Integer maxActive, Integer maxIdle,
			Integer minIdle, Integer maxWait) {
		
		//设置数据源初始化连接数
		if(initialSize != null){
			dataSource.setInitialSize(initialSize);
		}
		
		//设置连接池最大数目
		if(maxActive != null){
			dataSource.setMaxActive(maxActive);
		}
		
		//设置连接池最大空闲
		if(maxIdle != null){
			dataSource.setMaxIdle(maxIdle);
		}
		
		//设置连接池最小空闲
		if(minIdle != null){
			dataSource.setMinIdle(minIdle);
		}
		
		//设置获取连接池最大等待时间
		if(maxWait != null){
			dataSource.setMaxWait(maxWait);
		}
	}
	
	/**
	 * 设置数据源的其他属性
	 * @param dataSource 数据源
	 * 
	 * */
	private void buildDataSourceWithPro( DruidDataSource dataSource ){
		/** 
		 *  
		 * 从连接池中获取连接时，是否检查连接的有效性，true时，每次都检查;false时，不检查
		 */
		boolean testOnBorrow = "false".equalsIgnoreCase(System.getProperty("jdbc.testOnBorrow"))?false:true; 
		// testOnBorrow defaults to true: any value other than "false" (case-insensitive),
		// including no value at all, enables it. The next three flags default to false and need
		// "true".
		dataSource.setTestOnBorrow(testOnBorrow);
		/** 
		 * 空闲时是否进行连接的有效性检查，
		 */
		boolean  testWhileIdle= "true".equalsIgnoreCase(System.getProperty("jdbc.testWhileIdle"))?true:false; 
		dataSource.setTestWhileIdle(testWhileIdle);
		/**
		 * 如果removeAbandoned为true, 创建时间大于removeAbandonedTimeout的连接为不活动连接，将被连接池回收
		 */
		boolean removeAbandonedOnBorrow= "true".equalsIgnoreCase(System.getProperty("jdbc.removeAbandonedOnBorrow"))?true:false; 
		// The jdbc.removeAbandonedOnBorrow property drives Druid's removeAbandoned setting.
		dataSource.setRemoveAbandoned(removeAbandonedOnBorrow);
		
		/** 
		 * 如果removeAbandoned为true, 创建时间大于removeAbandonedTimeout的连接为不活动连接，输出log
		 */
		boolean logAbandoned = "true".equalsIgnoreCase(System.getProperty("jdbc.logAbandoned"))?true:false; 
		dataSource.setLogAbandoned(logAbandoned);
		//设置每次关闭时，连接池检查idle连接个数
		Integer numTestsPerEvictionRun = this.getPropertyIntegerVal("jdbc.numTestsPerEvictionRun");
		// As with every integer tuning value here, an unset or non-numeric property leaves Druid's
		// default untouched.
		if(numTestsPerEvictionRun != null){
			dataSource.setNumTestsPerEvictionRun(numTestsPerEvictionRun);
		}
		//设置每次关闭时，连接池检查idle连接时间间隔
		Integer timeBetweenEvictionRunsMillis = this.getPropertyIntegerVal("jdbc.timeBetweenEvictionRunsMillis");
		if(timeBetweenEvictionRunsMillis != null){
			dataSource.setTimeBetweenEvictionRunsMillis(timeBetweenEvictionRunsMillis);
		}
		
		//设置每次关闭时，连接池Idle释放时间
		Integer minEvictableIdleTimeMillis = this.getPropertyIntegerVal("jdbc.minEvictableIdleTimeMillis");
		if(minEvictableIdleTimeMillis != null){
			dataSource.setMinEvictableIdleTimeMillis(minEvictableIdleTimeMillis);
		}
		
		//设置不活动连接被回收的超时时间
		Integer removeAbandonedTimeout = this.getPropertyIntegerVal("jdbc.removeAbandonedTimeout");
		if(removeAbandonedTimeout != null){
			dataSource.setRemoveAbandonedTimeout(removeAbandonedTimeout);
		}
	}
	
	/**
	 * 判断字符串是否有实际值
	 * @param str 字符串
	 * @return 是否有实际值
	 */
	private boolean isNotEmptyStr(String str){
		// Only null and zero length count as empty; a whitespace-only string such as " " passes.
		return !(str==null || str.length()==0);
	}
	
	/**
	 * 取得属性值（整型）
	 * @param propertyKey 属性key
	 * @return 属性值，未配置或格式有误时为null
	 */
	private Integer getPropertyIntegerVal(String propertyKey){
		String propertyVal = System.getProperty(propertyKey);
		// "20" returns 20, and an empty or unset value returns null without logging. "20ms" fails
		// parsing, logs a warning and returns null.
		if(propertyVal != null && propertyVal.length() > 0){
			try{
				return Integer.parseInt(propertyVal);
			}catch(NumberFormatException e){
				if(LOG.isWarnEnabled()) {
					LOG.warn("数据源属性配置有误，属性名：" + propertyKey + " 属性值： "+propertyVal);
				}
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * 根据jdbc驱动类型返回sql语句，
	 * 另使用系统参数中的“jdbc.type”属性判断是否是oracle数据库
	 * @param driver jdbc驱动类型
	 * @return sql语句
	 */
	private String getValidationQuery(String driver){
		if(driver != null && driver.length() > 0){
			// Each check is a case-sensitive substring test against a lowercased enum name, run in
			// this order with the first hit winning. For example, "oracle.jdbc.OracleDriver"
			// contains "oracle" and gets "select 1 from dual", while "org.postgresql.Driver"
			// reaches the third check and gets "select version()".
			if(driver.indexOf(Database.ORACLE.name().toLowerCase()) != -1){
				return "select 1 from dual";
			}
			if(driver.indexOf(Database.DB2.name().toLowerCase()) != -1){
				return "select 1 from sysibm.sysdummy1";
			}
			if(driver.indexOf(Database.POSTGRESQL.name().toLowerCase()) != -1){
				return "select version()";
			}
			if(driver.indexOf(Database.HSQL.name().toLowerCase()) != -1){
				return "select 1 from INFORMATION_SCHEMA.SYSTEM_USERS";
			}
			// For drivers containing this marker, the driver name does not tell the database kind,
			// so jdbc.type decides. Any value other than MYSQL, including none, yields the dual
			// query.
			if(driver.indexOf("sgcc") != -1){
				if("ORACLE".equalsIgnoreCase(System.getProperty("jdbc.type")))
					return "select 1 from dual";
				else if("MYSQL".equalsIgnoreCase(System.getProperty("jdbc.type")))
					return "select 1";
				else
					return "select 1 from dual"; // 默认为oracle
			}
		}
		// Reached for a null or empty driver and for any driver matching none of the checks, e.g.
		// "com.mysql.jdbc.Driver" or "org.h2.Driver".
		return "select 1";
	}
	
	/**
	 * 注册Druid监控Servlet。 
	 * @return 监控Servlet
	 */
	@Bean
	public ServletRegistrationBean statViewServlet() {
	    // Druid's monitoring pages are served under /actuator/druid/ behind a login whose username
	    // and password come from server properties.
	    ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean(new StatViewServlet(),
	            "/actuator/druid/*");
	    servletRegistrationBean.addInitParameter("loginUsername", ServerProps.getProperty("druid.username", "tengine"));
	    String loginPassword = ServerProps.getProperty("druid.password", "");
	    // Without a configured password a fresh UUID is generated on each start. The login
	    // therefore changes at every restart and can only be read from the warning log.
	    if(!this.isNotEmptyStr(loginPassword)){
	    	loginPassword = UUID.randomUUID().toString();
	    	if(LOG.isWarnEnabled()) {
	    		LOG.warn("未配置druid.password，Druid监控已使用随机生成的登录密码: " + loginPassword);
	    	}
	    }
	    servletRegistrationBean.addInitParameter("loginPassword", loginPassword);
	    return servletRegistrationBean;
	}
	
	/**
	 * 注册Druid监控Filter。 
	 * @return 监控Filter
	 */
	@Bean
	public FilterRegistrationBean statFilter() {
	    FilterRegistrationBean filterRegistrationBean = new FilterRegistrationBean(new WebStatFilter());
	    filterRegistrationBean.addUrlPatterns("/*");
	    // Static resources and the monitoring pages themselves are excluded, so they are not
	    // counted in the web statistics.
	    filterRegistrationBean.addInitParameter("exclusions", "*.js,*.gif,*.jpg,*.png,*.css,*.ico,/actuator/druid/*,");
	    return filterRegistrationBean;
	}
}
