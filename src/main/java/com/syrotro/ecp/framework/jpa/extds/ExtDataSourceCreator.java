/*
 * Builds composite data sources, one per data source global id, either by looking up a JNDI data
 * source or by creating and initializing a Druid pool from credentials. Callers pass in the shared
 * map of contexts keyed by global id. createDataSourceContext lets only the first thread for an id
 * do the building, while other threads poll that map. Pool settings come first from a classpath
 * properties file and then from each info's own attributes, and reflection copies them onto
 * setters. A JNDI name may back only one live context, and a name-to-id map tracks this.
 */
package com.syrotro.ecp.framework.jpa.extds;

import com.alibaba.druid.pool.DruidDataSource;
import com.syrotro.ecp.framework.datasource.DataSourceWrapper;
import com.syrotro.ecp.framework.exception.ExtDataSourceException;
import com.syrotro.ecp.framework.jndi.JNDIUtil;
import com.syrotro.ecp.framework.util.AppServerUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class ExtDataSourceCreator {

	private final Logger logger = LoggerFactory.getLogger(ExtDataSourceCreator.class);

	/**
	 * Classpath resource holding the default jdbc.-prefixed pool settings, resolved through
	 * DataSourceWrapper's class loader.
	 */
	private static final String HIBERNATE_PROPS_PATH = "META-INF/ecp.hibernate.properties";;
	private static final String PROP_PREFIX = "jdbc.";

	/**
	 * Defaults applied to every new pool before its own attributes. It stays null if the resource
	 * could not be loaded, and then the defaults step copies nothing.
	 */
	private Properties defaultConnProps;

	public ExtDataSourceCreator() {
		// Run at construction so every later pool creation reuses the same cached defaults without
		// rereading the file.
		loadDefaultConnProps();
	}

	/**
	 * 创建多数据源时，只允许一个线程尝试，其它线程短暂重复尝试去取
	 */
	private Map<String, Object> singleDataSoureCreateLocks = new ConcurrentHashMap<String, Object>();

	/**
	 * key:描述JNDI
	 * value:指向的多数据源DataSoureId, 每个JNDI只能被一个其他多数据源使用
	 */
	private Map<String, String> datasourceJndiMap = new ConcurrentHashMap<String, String>();

	/**
	 * Returns the cached defaults if present, otherwise reads the resource. A missing resource (a
	 * null URL makes openStream throw) or a read error is logged and yields null, and the field
	 * stays null.
	 */
	private Properties loadDefaultConnProps() {
		if (defaultConnProps != null) {
			return defaultConnProps;
		}

		URL url = DataSourceWrapper.class.getClassLoader().getResource(HIBERNATE_PROPS_PATH);
		Properties properties = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = url.openStream();
			properties.load(inputStream);
			defaultConnProps = properties;

			return properties;
		} catch (Throwable e) {
			if (logger.isErrorEnabled()) {
				logger.error("加载默认连接属性出错", e);
			}
		} finally {

			// The stream is closed whether or not loading succeeded, and a failure to close is
			// ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}

		return null;
	}

	/**
	 * Copies each "jdbc."-prefixed property onto the data source by calling the matching
	 * setter through reflection. Keys ending in "jndi" or "maxIdle" are never copied. Entries are
	 * read from props.
	 */
	private void setDataSoureProps(CredentialDataSourceInfo extDataSourceInfo, DataSource dataSource, Properties props) {
		// Null arises when the defaults resource failed to load; there is then nothing to copy.
		if (props == null) {
			return;
		}
		Iterator<Map.Entry<Object, Object>> iterator = props.entrySet().iterator();
		Method[] methods = dataSource.getClass().getMethods();
		// Public setters are indexed by name. Overloaded setters share a name, so the last one
		// getMethods returns wins, and its first parameter type decides the conversion.
		Map<String, Method> methodMap = new HashMap<String, Method>(methods.length);
		for (Method method : methods) {
			if (method.getName().startsWith("set")) {
				methodMap.put(method.getName(), method);
			}
		}

		String fieldName, fieldValue;
		// For drivers whose class name lacks mysql, any validationQuery setting is skipped below,
		// so the pool keeps its own value.
		boolean flag = extDataSourceInfo.getDriver().contains("mysql");
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			fieldName = entry.getKey().toString();
			fieldValue = entry.getValue().toString();
			// jdbc属性
			if (fieldName.startsWith(PROP_PREFIX) && !fieldName.endsWith("jndi") && !fieldName.endsWith("maxIdle")) {
				// Strips the prefix and renames the two keys whose names differ from the Druid
				// setter. For example, jdbc.driver becomes driverClassName and so targets
				// setDriverClassName.
				fieldName = fieldName.substring(PROP_PREFIX.length());
				if (fieldName.equals("driver")) {
					fieldName = "driverClassName";
				} else if (fieldName.equals("removeAbandonedOnBorrow")) {
					fieldName = "removeAbandoned";
				}

				if (!flag) {
					if (fieldName.contains("validationQuery")) {
						continue;
					}
				}
				// 设置属性值
				String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
				// The setter name is set plus the key with its first letter upper-cased, so
				// initialSize gives setInitialSize. A key with no such setter, or a setter with no
				// parameters, is logged and skipped.
				Method method = methodMap.get(methodName);
				if (method == null || method.getParameterTypes().length == 0) {
					if (logger.isErrorEnabled()) {
						logger.error("设置多数据源属性失败:属性不存在." + "datasourceId=" + extDataSourceInfo.getGlobalId() + ", prop=" + entry.getKey());
					}
					continue;
				}
				try {
					Object value;
					// Only String, int/Integer, long/Long and boolean/Boolean parameters are
					// handled. For example, 30 for an int setter is parsed to 30. Other types are
					// logged and skipped.
					Class<?> paramClass = method.getParameterTypes()[0];
					if (paramClass.equals(String.class)) {
						value = fieldValue;
					} else if (paramClass.equals(int.class) || paramClass.equals(Integer.class)) {
						value = Integer.parseInt(fieldValue);
					} else if (paramClass.equals(long.class) || paramClass.equals(Long.class)) {
						value = Long.parseLong(fieldValue);
					} else if (paramClass.equals(boolean.class) || paramClass.equals(Boolean.class)) {
						// parseBoolean gives true only for the text true in any letter case; any
						// other text sets false.
						value = Boolean.parseBoolean(fieldValue);
					} else {
						if (logger.isErrorEnabled()) {
							logger.error("设置多数据源属性失败:属性类型不支持." + "datasourceId=" + extDataSourceInfo.getGlobalId() + ", prop=" + entry.getKey() + ", type="
									+ paramClass.getName());
						}
						continue;
					}

					// A parse error or a setter exception is caught and logged, and the loop moves
					// to the next entry, so one bad property does not stop pool creation.
					method.invoke(dataSource, value);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error("设置多数据源属性失败:" + "datasourceId=" + extDataSourceInfo.getGlobalId() + ", prop=" + entry.getKey(), e);
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same key mapping and type conversion as the overload above, but names the source
	 * only by id in logs and applies validationQuery for any driver.
	 */
	private void setDataSoureProps(String datasourceId, DataSource dataSource, Properties props) {
		Iterator<Map.Entry<Object, Object>> iterator = props.entrySet().iterator();
		Method[] methods = dataSource.getClass().getMethods();
		Map<String, Method> methodMap = new HashMap<String, Method>(methods.length);
		for (Method method : methods) {
			if (method.getName().startsWith("set")) {
				methodMap.put(method.getName(), method);
			}
		}

		String fieldName, fieldValue;
		while (iterator.hasNext()) {
			Map.Entry<Object, Object> entry = iterator.next();
			fieldName = entry.getKey().toString();
			fieldValue = entry.getValue().toString();
			// jdbc属性
			if (fieldName.startsWith(PROP_PREFIX) && !fieldName.endsWith("jndi") && !fieldName.endsWith("maxIdle")) {
				fieldName = fieldName.substring(PROP_PREFIX.length());
				if (fieldName.equals("driver")) {
					fieldName = "driverClassName";
				} else if (fieldName.equals("removeAbandonedOnBorrow")) {
					fieldName = "removeAbandoned";
				}

				// 设置属性值
				String methodName = "set" + fieldName.substring(0, 1).toUpperCase() + fieldName.substring(1);
				Method method = methodMap.get(methodName);
				if (method == null || method.getParameterTypes().length == 0) {
					if (logger.isErrorEnabled()) {
						logger.error("设置多数据源属性失败:属性不存在." + "datasourceId=" + datasourceId + ", prop=" + entry.getKey());
					}
					continue;
				}
				try {
					Object value;
					Class<?> paramClass = method.getParameterTypes()[0];
					if (paramClass.equals(String.class)) {
						value = fieldValue;
					} else if (paramClass.equals(int.class) || paramClass.equals(Integer.class)) {
						value = Integer.parseInt(fieldValue);
					} else if (paramClass.equals(long.class) || paramClass.equals(Long.class)) {
						value = Long.parseLong(fieldValue);
					} else if (paramClass.equals(boolean.class) || paramClass.equals(Boolean.class)) {
						value = Boolean.parseBoolean(fieldValue);
					} else {
						if (logger.isErrorEnabled()) {
							logger.error("设置多数据源属性失败:属性类型不支持." + "datasourceId=" + datasourceId + ", prop=" + entry.getKey() + ", type="
									+ paramClass.getName());
						}
						continue;
					}

					method.invoke(dataSource, value);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error("设置多数据源属性失败:" + "datasourceId=" + datasourceId + ", prop=" + entry.getKey(), e);
					}
				}
			}
		}
	}

	/**
	 * Builds an initialized Druid pool. Settings are applied in rising priority: file defaults,
	 * then the info's attributes, then the explicit driver, url, username and password. So a
	 * jdbc.url attribute is overwritten by the info's url.
	 */
	private DataSource createDataSource(CredentialDataSourceInfo extDataSourceInfo) {
		validateDataSourceConfig(extDataSourceInfo);

		DruidDataSource dataSource = new DruidDataSource();

		// druid 的连接属性转换
		setDataSoureProps(extDataSourceInfo, dataSource, defaultConnProps);
		setDataSoureProps(extDataSourceInfo, dataSource, extDataSourceInfo.getAttributes());

		// 连接信息设置
		dataSource.setDriverClassName(extDataSourceInfo.getDriver());
		dataSource.setUrl(extDataSourceInfo.getUrl());
		dataSource.setUsername(extDataSourceInfo.getUsername());
		dataSource.setPassword(extDataSourceInfo.getPassword());
		// The catalog is optional; without it the pool keeps its own default catalog.
		if (extDataSourceInfo.getCatalog() != null) {
			dataSource.setDefaultCatalog(extDataSourceInfo.getCatalog());
		}

		try {
			// init opens the pool. On any failure the pool is closed before the wrapping exception
			// is thrown, so no half-built pool stays open.
			dataSource.init();
			if (logger.isInfoEnabled()) {
				logger.info("创建扩展数据源成功:" + extDataSourceInfo);
			}
		} catch (Throwable e) {
			dataSource.close();
			throw new ExtDataSourceException("create multi datasource failed. " + "extDataSourceInfo=" + extDataSourceInfo.toString()
					, e);
		}

		return dataSource;
	}

	/**
	 * 验证数据源
	 * 
	 * @param dataSourceInfo
	 */
	private void validateDataSourceConfig(CredentialDataSourceInfo dataSourceInfo) {
		// Rules: the info and its global id must be non-null; driver, url and username must be
		// non-empty; the password only needs to be non-null, so an empty password passes.
		if (dataSourceInfo == null || dataSourceInfo.getGlobalId() == null) {
			throw new ExtDataSourceException("ExtDataSourceInfo、it's global id、can not be null. " + "dataSourceInfo="
					+ dataSourceInfo);
		}

		if (StringUtils.isEmpty(dataSourceInfo.getDriver()) || StringUtils.isEmpty(dataSourceInfo.getUrl())
				|| StringUtils.isEmpty(dataSourceInfo.getUsername()) || dataSourceInfo.getPassword() == null) {
			throw new ExtDataSourceException("jdbc driver、url、username、password"
					+ " of MULTI_INSTANCE ExtDataSourceInfo can not be null or empty. " + "extDataSourceInfo="
					+ dataSourceInfo);
		}
	}

	/**
	 * Rejects a JNDI name already bound to an id whose context is still in the map. Once that
	 * context is evicted from the map, the name can be reused even though its name-to-id entry
	 * remains.
	 */
	private void checkIfJndiUsed(JndiDataSourceInfo dataSourceInfo, Map<String, CompositeDataSource> multiDataSource) {
		String usedJndiDatasourceId = datasourceJndiMap.get(dataSourceInfo.getJndi());
		if (usedJndiDatasourceId != null) {
			CompositeDataSource usedDataSource = multiDataSource.get(usedJndiDatasourceId);
			if (usedDataSource != null) {
				throw new ExtDataSourceException("jndi " + dataSourceInfo.getJndi() + " has been used by:"
						+ usedDataSource.getExtDataSourceInfo());
			}
		}
	}

	/**
	 * Creates the context for one info and registers it under the info's global id. A JNDI info is
	 * looked up and must resolve; any other info is treated as credentials and gets a new pool.
	 */
	private CompositeDataSource doCreateDataSourceContext(ExtDataSourceInfo dataSourceInfo,
			Map<String, CompositeDataSource> multiDataSource) {

		CompositeDataSource dsContext = new CompositeDataSource();

		// 创建数据源代理对象
		if (dataSourceInfo instanceof JndiDataSourceInfo) {
			JndiDataSourceInfo jndiDataSourceInfo = (JndiDataSourceInfo) dataSourceInfo;
			checkIfJndiUsed(jndiDataSourceInfo, multiDataSource);

			DataSource jndiDataSource = getJndiDataSource(jndiDataSourceInfo.getJndi());
			if (jndiDataSource == null) {
				throw new ExtDataSourceException("not found jndi datasource:" + jndiDataSourceInfo.getJndi());
			}

			dsContext.setDataSource(jndiDataSource);
			// Recorded only after a successful lookup, so a failed lookup does not reserve the
			// name.
			datasourceJndiMap.put(jndiDataSourceInfo.getJndi(), jndiDataSourceInfo.getGlobalId());
		} else {
			CredentialDataSourceInfo credentialDataSourceInfo = (CredentialDataSourceInfo) dataSourceInfo;
			dsContext.setDataSource(createDataSource(credentialDataSourceInfo));
		}

		dsContext.setExtDataSourceInfo(dataSourceInfo);
		// Storing into the caller's map is what waiting threads in createDataSourceContext poll
		// for.
		multiDataSource.put(dataSourceInfo.getGlobalId(), dsContext);

		return dsContext;
	}

	/**
	 * Returns the context for an info's global id, letting only one thread at a time build it. The
	 * put into the lock map is atomic: the thread that gets null back builds, and the others poll.
	 * The lock entry is removed only on failure, which lets pollers stop early and lets a later
	 * call try again.
	 */
	public CompositeDataSource createDataSourceContext(final ExtDataSourceInfo dataSourceInfo,
			Map<String, CompositeDataSource> multiDataSource) {
		CompositeDataSource dsContext = null;
		Object previousLock = singleDataSoureCreateLocks.put(dataSourceInfo.getGlobalId(), new Object());

		// 为空，由自己来创建，否则，由前一个线程完成
		if (previousLock == null) {
			// Rechecks the map, since a context may already exist for this id.
			dsContext = multiDataSource.get(dataSourceInfo.getGlobalId());
			if (dsContext == null) {
				try {
					dsContext = doCreateDataSourceContext(dataSourceInfo, multiDataSource);
				} catch (Throwable e) {
					if (logger.isErrorEnabled()) {
						logger.error("创建组合数据源失败:" + dataSourceInfo.getGlobalId(), e);
					}
					// Errors are not rethrown here; the final map check turns them into a
					// not-found exception.
					singleDataSoureCreateLocks.remove(dataSourceInfo.getGlobalId());
				}
			}
		} else {
			// 轮询，等待前一个线程创建完成
			long checkInterval = 50L;
			long maxWait = 5000L;
			// Polls every 50 ms for up to 5000 ms, so at most 100 parks. It stops as soon as the
			// context appears or the lock entry is removed after a failed build.
			for (long waitedTime = 0; waitedTime < maxWait
					&& (dsContext = multiDataSource.get(dataSourceInfo.getGlobalId())) == null
					&& singleDataSoureCreateLocks.get(dataSourceInfo.getGlobalId()) != null;) {

				LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(checkInterval));
				waitedTime += checkInterval;
			}
		}

		// Reread so that every path, including a wait that timed out, either returns the stored
		// context or throws.
		dsContext = multiDataSource.get(dataSourceInfo.getGlobalId());
		if (dsContext == null) {
			throw new ExtDataSourceException("未找到扩展数据源:" + dataSourceInfo.getGlobalId());
		}

		return dsContext;
	}

	/**
	 * On Tomcat the name gets the prefix java:/comp/env/jdbc/, elsewhere jdbc/, so main on Tomcat
	 * becomes java:/comp/env/jdbc/main. If the prefixed lookup returns null, the bare name is
	 * tried. Any exception, including a result that is not a DataSource failing the cast, yields
	 * null.
	 */
	public static DataSource getJndiDataSource(String jndi) {
		String dsname = "jdbc/" + jndi;
		if (AppServerUtil.ServerType.Tomcat.equals(AppServerUtil.getAppServer().getServerType())) {
			dsname = "java:/comp/env/jdbc/" + jndi;
		}

		try {
			Object ds = JNDIUtil.getJndiObject(dsname);
			if (ds == null) {
				ds = JNDIUtil.getJndiObject(jndi);
			}

			return (DataSource) ds;
		} catch (Throwable e) {

		}

		return null;
	}
}
