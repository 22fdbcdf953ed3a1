/*
 * Chooses which data source info a caller should use, given a starting node.
 */
package com.syrotro.ecp.framework.jpa.extds;

/**
 * 选择指定数据源，即具体调用者将调用哪个数据源
 *
 */
public interface IExtDataSourceSelector {
	
	ExtDataSourceInfo select(ExtDataSourceInfo currentDataSource);

}
