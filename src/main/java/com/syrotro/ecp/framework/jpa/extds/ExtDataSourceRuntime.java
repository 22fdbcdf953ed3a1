/*
 * Holds the process-wide state for choosing among extra data sources, shared through the singleton
 * INSTANCE. init loads a provider named in server properties, wraps the default data source as a
 * root info with id root, places the provider's root infos beneath it, and takes the provider's
 * selector. selectExtDataSource then asks the selector for a node and returns the default
 * composite, a cached context, or one built through ExtDataSourceCreator. Provider events edit
 * root's children and evict cached contexts. init must have returned true before selecting.
 */
package com.syrotro.ecp.framework.jpa.extds;

import com.alibaba.druid.pool.DruidDataSource;
import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.exception.ExtDataSourceException;
import com.syrotro.ecp.framework.jndi.JndiConst;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据源选择实现框架，加载数据源供应者和数据源选择器
 *
 */
public class ExtDataSourceRuntime implements IExtDataSourceEventHandler {

	private final Logger logger = LoggerFactory.getLogger(ExtDataSourceRuntime.class);
		
	public static final  String DATASOURCE_PROVIDER_KEY = "necp.ext-datasource.provider";
	public static final String DEFAULT_IMPL_PACKAGE = "com.syrotro.ecp.core.service.datasource.ext.";
	
	/**
	 * 配置的默认扩展数据源，用于构建数据源树
	 */
	private ExtDataSourceInfo defaultExtDatasource;
	
	/**
	 * 组合数据源代理
	 */
	private CompositeDataSource defaultCompositeDataSource;
	
	/**
	 * 多数据源选择器
	 */
	private IExtDataSourceSelector selector; 
	
	/**
	 * 多数据源创建者
	 */
	private ExtDataSourceCreator mdsCreator = new ExtDataSourceCreator();
	
	/**
	 * 多数据源实例列表
	 * key: 数据源globalID
	 * value: 数据源实例
	 */
	private Map<String, CompositeDataSource> multiDataSource = new ConcurrentHashMap<String, CompositeDataSource>();

	/**
	 * Created at class load, so its creator reads the default pool properties at that time.
	 */
	public static final ExtDataSourceRuntime INSTANCE = new ExtDataSourceRuntime(); 

	/**
	 * 由选择器从默认数据源出发选择数据源
	 */
	private ExtDataSourceInfo selectDataSourceInfo() {		
		ExtDataSourceInfo currentDatasource = defaultExtDatasource; 

		// The selector is always handed root, so each choice starts from the top of the tree.
		return selector.select(currentDatasource);
	}
	
	/**
	 * Builds the root info mirroring the default data source: a JNDI info naming the default main
	 * JNDI entry, or, for a Druid pool, a credential info with its driver, url, username and
	 * password. Any other data source that is not JNDI is rejected.
	 */
	private void createDefaultExtDatasource(DataSource dataSource, boolean isJndiDataSource) {
		
		// 将根设置
		if (isJndiDataSource) {
			JndiDataSourceInfo jndiDataSourceInfo = new JndiDataSourceInfo();
			jndiDataSourceInfo.setJndi(JndiConst.JNDI_DEFAULT_MAIN);
			defaultExtDatasource = jndiDataSourceInfo;
		} else {
			if (!(dataSource instanceof DruidDataSource)) {
				throw new ExtDataSourceException("default datasource neither jndi nor druid datasource!");
			}

			CredentialDataSourceInfo credentialDataSourceInfo = new CredentialDataSourceInfo();
			DruidDataSource druidDataSource = (DruidDataSource) dataSource;
			credentialDataSourceInfo.setDriver(druidDataSource.getDriverClassName());
			credentialDataSourceInfo.setUrl(druidDataSource.getUrl());
			credentialDataSourceInfo.setUsername(druidDataSource.getUsername());
			credentialDataSourceInfo.setPassword(druidDataSource.getPassword());
			defaultExtDatasource = credentialDataSourceInfo;
		}
		
		defaultExtDatasource.setGlobalId("root");
	}
	
	/**
	 * 根据配置创建供应者
	 */
	private IExtDataSourceProvider getExtDataSourceProvider() {
		// An absent or empty setting disables the feature. A name without a dot gets the default
		// package, so Foo becomes com.syrotro.ecp.core.service.datasource.ext.Foo. A class that
		// fails to load or instantiate is logged and yields null, which also disables the feature.
		String providerClassName = ServerProps.getProperty(DATASOURCE_PROVIDER_KEY);
		if (providerClassName == null || providerClassName.length() == 0) {
			return null;
		}
		
		IExtDataSourceProvider provider = null;
		if (providerClassName.indexOf('.') < 0) {
			providerClassName = DEFAULT_IMPL_PACKAGE + providerClassName;
		}
		
		try {
			provider = (IExtDataSourceProvider) ClassUtil.createObject(providerClassName);
		} catch (Throwable e) {
			if (logger.isErrorEnabled()) {
				logger.error("load ext datasource provider failed:"+providerClassName, e);
			}
		}
		
		return provider;
	}
	
	/**
	 * 初始化
	 * @param defaultCompsite 组合数据源代理
	 * @param isDefaultDataSourceJndi 基础数据源是否为jndi
	 * @return 是否完成初始化
	 */
	public boolean init(CompositeDataSource defaultCompsite, boolean isDefaultDataSourceJndi) {
		// 如果未配置，表示不启用多数据源特性
		IExtDataSourceProvider provider = getExtDataSourceProvider();
		if (provider == null) {
			return false;
		}
		// The handler is registered before root infos are fetched, so the provider's events reach
		// this runtime from then on.
		provider.setExtDataSourceEventHandler(this);
		
		defaultCompositeDataSource = defaultCompsite;
		createDefaultExtDatasource(defaultCompsite.getDataSource(), isDefaultDataSourceJndi);
		
		// 加载供应者提供的数据源
		Map<String, ? extends ExtDataSourceInfo> rootDataSourceInfos = provider.getRootDataSources(defaultExtDatasource, this);
		selector = provider.getSelector();
		// Once a provider exists, a missing selector or root map is an error rather than a
		// disabled feature.
		if (selector == null || rootDataSourceInfos == null) {
			throw new ExtDataSourceException("init ext datasource failed, selector or rootDataSourceInfos can not be null, "
					+ "provider=" + provider
					+ ", selector=" + selector
					+ ", rootDataSourceInfos=" + rootDataSourceInfos);
		}
		
		// 将供应者返回的子级数据源作为默认级的下级
		defaultExtDatasource.getChildDataSources().putAll(rootDataSourceInfos);
		
		// 设置父级
		defaultExtDatasource.setParentOfChild();
		
		return true;
	}
	
	/**
	 * 选择当前应使用的数据源，未选中其他数据源时返回默认组合数据源
	 */
	public CompositeDataSource selectExtDataSource() {
		CompositeDataSource extDataSource = defaultCompositeDataSource;
		ExtDataSourceInfo dataSourceInfo = selectDataSourceInfo();
		// Null or root both mean the default composite, so root is never built through the
		// creator.
		if (dataSourceInfo == null || dataSourceInfo == defaultExtDatasource) {
			return extDataSource;
		}
		
		extDataSource = multiDataSource.get(dataSourceInfo.getGlobalId());
		// On a cache miss the creator builds and stores the context under its global id, or throws
		// if it cannot.
		if (extDataSource == null) {
			extDataSource = mdsCreator.createDataSourceContext(dataSourceInfo, multiDataSource);
		}
		
		return extDataSource;
	}
	
	/**
	 * 创建数据源
	 */
	public CompositeDataSource createDataSource(ExtDataSourceInfo dataSourceInfo) {
		// Returns the cached context when one exists for the id, otherwise builds it under the
		// same one-builder-per-id rule.
		return mdsCreator.createDataSourceContext(dataSourceInfo, multiDataSource);
	}

	@Override
	public void onAddRootDataSource(ExtDataSourceInfo newDataSource) {
		// Checked only when assertions are enabled.
		assert(newDataSource != null && newDataSource.getGlobalId() != null);
		
		defaultExtDatasource.getChildDataSources().put(newDataSource.getGlobalId(), newDataSource);
	}

	@Override
	public void onRemoveRootDataSource(String globalId) {
		assert(globalId != null);
		
		defaultExtDatasource.getChildDataSources().remove(globalId);
		// Evicting the cached context means a later selection of this id rebuilds it, and any JNDI
		// name it held becomes usable again.
		multiDataSource.remove(globalId);
	}

	@Override
	public void onModifyDataSource(ExtDataSourceInfo changedDataSource) {
		defaultExtDatasource.getChildDataSources().put(changedDataSource.getGlobalId(), changedDataSource);
		// Replacing the child and dropping the cached context makes the next selection build from
		// the changed settings; an id that is not yet a child is added.
		multiDataSource.remove(changedDataSource.getGlobalId());
	}

}
