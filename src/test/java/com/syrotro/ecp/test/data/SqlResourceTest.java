package com.syrotro.ecp.test.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrotro.ecp.framework.sql.SqlResource;
import com.syrotro.ecp.service.dataaccess.ISQLTemplate;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * SqlResource reads META-INF/ecp-sql/DataSql.xml and gives the statement for the database
 * type the DatabaseEvent SPI set at start (H2: the common one), with {@ref} and parameters replaced.
 */
public class SqlResourceTest {

	@Test
	public void statementForRunningDatabase() {
		ISQLTemplate sql = EcpTestApp.start().getBean(ISQLTemplate.class);
		String stmt = SqlResource.getSql("DataSql", "list", "table", "T_DATA_SQLRES");
		assertEquals("SELECT K, V FROM T_DATA_SQLRES WHERE V >= :min ORDER BY K", stmt);
		assertNull(SqlResource.getSql("DataSql", "missing"));
		assertNull(SqlResource.getSql("NoSuchSqlFile", "list"));

		sql.executeSQL("CREATE TABLE IF NOT EXISTS T_DATA_SQLRES (K VARCHAR(20) PRIMARY KEY, V INT)");
		sql.executeSQL("MERGE INTO T_DATA_SQLRES KEY (K) VALUES ('x', 1), ('y', 5)");
		List<Map> rows = sql.findBySQLWithoutRowNumLimit(stmt, "min", 3, Map.class);
		assertEquals(1, rows.size());
	}
}
