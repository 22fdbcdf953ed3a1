/*
 * Looks up system parameters by name in the XTCS table using plain JDBC on the default datasource,
 * mapping the five selected columns into SystemParamConfigBO objects; checkParamConfig reduces the
 * lookup to whether any row exists.
 */
package com.syrotro.ecp.mapp.login.impl.context;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

import com.syrotro.ecp.framework.datasource.DatasourceManager;
import com.syrotro.ecp.mapp.login.domain.model.bo.SystemParamConfigBO;
import com.syrotro.ecp.mapp.login.service.context.ISystemParamConfigContext;

/**
 * System parameters (csmc = name, csz = value) read from the system-parameter table XTCS of the
 * default datasource, the table the mail settings come from too.
 */
@Service("ISystemParamConfigContext")
public class SystemParamConfigContext implements ISystemParamConfigContext {

	private static final String SQL_BY_CSMC = "select gid, csmc, cslx, csz, note from XTCS where csmc = ?";

	@Override
	public List<SystemParamConfigBO> findByCsmc(String csmc) {
		List<SystemParamConfigBO> list = new ArrayList<SystemParamConfigBO>();
		Connection connection = null;
		try {
			// Each call borrows its own connection, and the outer finally block returns it.
			connection = DatasourceManager.INSTANCE.getDefaultDataSource().getConnection();
			PreparedStatement statement = connection.prepareStatement(SQL_BY_CSMC);
			try {
				statement.setString(1, csmc);
				ResultSet rs = statement.executeQuery();
				while (rs.next()) {
					SystemParamConfigBO bo = new SystemParamConfigBO();
					bo.setGid(rs.getString(1));
					bo.setCsmc(rs.getString(2));
					bo.setCslx(rs.getString(3));
					bo.setCsz(rs.getString(4));
					bo.setNote(rs.getString(5));
					list.add(bo);
				}
				rs.close();
			} finally {
				// The statement is closed before the connection, even if reading the rows fails.
				statement.close();
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, with the original exception kept as the cause.
			throw new IllegalStateException("XTCS: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					// nothing to do
				}
			}
		}
		return list;
	}

	@Override
	public boolean checkParamConfig(String paramKey) {
		// True when at least one row has this name, whatever its value; rows that share a name are
		// all counted.
		return !findByCsmc(paramKey).isEmpty();
	}
}
