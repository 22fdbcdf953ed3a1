package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.datasource.DatasourceManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a system parameter (table XTCS: CSMC name, CSZ value) from the default data source.
 */
public final class XtcsUtil {

	private XtcsUtil() {
	}

	/**
	 * The value of parameter csmc, or null when there is no such row.
	 */
	public static String getConfigValueFromXtcs(String csmc) {
		try (Connection connection = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection();
				PreparedStatement statement = connection.prepareStatement("select csz from XTCS where csmc = ?")) {
			statement.setString(1, csmc);
			try (ResultSet resultSet = statement.executeQuery()) {
				return resultSet.next() ? resultSet.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("XTCS parameter " + csmc + " cannot be read", e);
		}
	}
}
