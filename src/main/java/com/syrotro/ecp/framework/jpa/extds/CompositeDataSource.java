/*
 * Holds the objects kept for one external data source: a plain DataSource, an XADataSource, a
 * DataSource stored as seataDataSource, and the ExtDataSourceInfo that describes them. Each field
 * is volatile, so a value set on one thread is seen by readers on others. There is no locking, so
 * the four fields are replaced independently of each other.
 */
package com.syrotro.ecp.framework.jpa.extds;

import javax.sql.DataSource;
import javax.sql.XADataSource;

public class CompositeDataSource {

	volatile DataSource dataSource;
	volatile XADataSource xaDataSource;
	volatile DataSource seataDataSource;
	volatile ExtDataSourceInfo extDataSourceInfo;
	
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
	}
	public XADataSource getXaDataSource() {
		return xaDataSource;
	}
	public void setXaDataSource(XADataSource xads) {
		this.xaDataSource = xads;
	}
	public DataSource getSeataDataSource() {
		return seataDataSource;
	}
	public void setSeataDataSource(DataSource seatads) {
		this.seataDataSource = seatads;
	}
	public ExtDataSourceInfo getExtDataSourceInfo() {
		return extDataSourceInfo;
	}
	public void setExtDataSourceInfo(ExtDataSourceInfo extDsInfo) {
		this.extDataSourceInfo = extDsInfo;
	}

}
