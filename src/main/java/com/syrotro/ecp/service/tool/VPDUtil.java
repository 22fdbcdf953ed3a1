package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.core.service.dataaccess.vpd.VPDCompIDSetter;
import com.syrotro.ecp.framework.datasource.DatasourceManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * Oracle/DM virtual private database: the company id of the policy (vPD_PKG) on the connection of
 * the running transaction, and the end of a request's VPD state.
 */
public final class VPDUtil implements IEcpToolLogic {

	private VPDUtil() {
	}

	/** Ends the running request's VPD state (ProxyFilter calls it by reflection before each request). */
	public static void cleanVpd() {
		VPDCompIDSetter.clear();
	}

	/** Calls vPD_PKG.SET_CONTEXT_COMPID(compId) on the default data source's transaction connection. */
	public static void setVPDCompIDEnabledInTransaction(String compId) throws SQLException {
		DataSource dataSource = DatasourceManager.INSTANCE.getDefaultDataSource();
		Connection connection = DataSourceUtils.getConnection(dataSource);
		try {
			try (CallableStatement statement = connection.prepareCall("{call vPD_PKG.SET_CONTEXT_COMPID(?)}")) {
				statement.setString(1, compId);
				statement.execute();
			}
		} finally {
			DataSourceUtils.releaseConnection(connection, dataSource);
		}
	}
}
