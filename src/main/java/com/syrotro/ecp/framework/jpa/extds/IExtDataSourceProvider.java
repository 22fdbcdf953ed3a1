package com.syrotro.ecp.framework.jpa.extds;

import java.util.Map;

/**
 * 扩展数据源供应者
 *
 */
public interface IExtDataSourceProvider {
	
	/**
	 * 获取待配置的数据源
	 * @param defaultDataSource 默认数据源信息
	 * @param runtime 扩展数据源运行时
	 * @return 根级数据源信息
	 */
	Map<String, ? extends ExtDataSourceInfo> getRootDataSources(ExtDataSourceInfo defaultDataSource, ExtDataSourceRuntime runtime);
	
	/**
	 * 获取数据选择器
	 */
	IExtDataSourceSelector getSelector();
	
	/**
	 * Called by init before getRootDataSources, passing the runtime that handles later data source
	 * changes.
	 */
	void setExtDataSourceEventHandler(IExtDataSourceEventHandler eventHandler);

	/** Whether the selectors log each data source choice. */
	boolean isLog();

}
