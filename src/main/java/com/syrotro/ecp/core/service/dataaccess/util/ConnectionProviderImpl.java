/*
 * Supplies Hibernate with JDBC connections from a single DataSource kept in a static field that
 * every instance shares. setDataSource must therefore run before Hibernate asks for a connection,
 * and it also registers the same DataSource under the name "default" in DatasourceManager. Each
 * connection is opened from that DataSource on request and released by closing it directly.
 */
package com.syrotro.ecp.core.service.dataaccess.util;

import com.syrotro.ecp.framework.datasource.DatasourceManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.hibernate.engine.jdbc.connections.spi.ConnectionProvider;
import org.hibernate.service.UnknownUnwrapTypeException;

public class ConnectionProviderImpl implements ConnectionProvider{

	private static DataSource dataSource;
	
	public static DataSource getDataSource(){
		return dataSource;
	}
	
	/**
	 * 设置数据源，并注册为默认数据源
	 * @param newDataSource
	 */
	public static void setDataSource(DataSource newDataSource){
		DatasourceManager.INSTANCE.addDataSource("default",newDataSource);
		dataSource = newDataSource;
	}
	
	@Override
	public boolean isUnwrappableAs(Class unwrapType) {
		return DataSource.class.isAssignableFrom( unwrapType );
	}

	@Override
	public <T> T unwrap(Class<T> unwrapType) {
		// A request for DataSource or any subtype of it returns the shared static source, and
		// every other type throws UnknownUnwrapTypeException, matching isUnwrappableAs above.
		if(DataSource.class.isAssignableFrom(unwrapType)){
			return (T) getDataSource();
		}else {
			throw new UnknownUnwrapTypeException(unwrapType);
		}
	}

	@Override
	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	@Override
	public void closeConnection(Connection conn) throws SQLException {
		conn.close();		
	}

	@Override
	public boolean supportsAggressiveRelease() {
		return true;
	}
}
