/*
 * Callbacks through which a provider reports root data sources added, removed or changed after
 * loading.
 */
package com.syrotro.ecp.framework.jpa.extds;

/**
 * 运行时调用，包括：
 * 1、数据源供应者加载
 * 2、单个数据源在调用后产生的变化
 *
 */
public interface IExtDataSourceEventHandler {
	
	void onAddRootDataSource(ExtDataSourceInfo newDataSource);
	
	void onRemoveRootDataSource(String globalId);
	
	void onModifyDataSource(ExtDataSourceInfo changedDataSource);
	
}
