/*
 * Checks SQL text against a dialect-specific wall provider and turns each reported violation into
 * a readable line. initDataBaseWall must run before check, because check calls the provider
 * without testing it for null.
 */
package com.syrotro.ecp.security.util;

import com.alibaba.druid.wall.Violation;
import com.alibaba.druid.wall.WallCheckResult;
import com.alibaba.druid.wall.WallProvider;
import com.alibaba.druid.wall.spi.DB2WallProvider;
import com.alibaba.druid.wall.spi.MySqlWallProvider;
import com.alibaba.druid.wall.spi.OracleWallProvider;
import com.alibaba.druid.wall.spi.PGWallProvider;
import com.alibaba.druid.wall.spi.SQLServerWallProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataBaseWallUtil {
	private static boolean CHECK_ENABLE = true;
	
	private static WallProvider wallProvider = null;

	/**
	 * Returns an empty list when checking is off or nothing is flagged. Otherwise it returns one
	 * "message <-> violation" string per violation, in the provider's order.
	 */
	public static List<String> check(String sql) {
		if (!CHECK_ENABLE) {
            return Collections.emptyList();
        }
		
		WallCheckResult checkResult = wallProvider.check(sql);
		
		List<Violation> violations = checkResult.getViolations();
        if (violations == null || violations.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> results = new ArrayList<>();

        for (Violation violation : violations) {
            String peer = violation.toString();
            String message = violation.getMessage();
            results.add(message + " <-> " + peer);
        }
        
        return results;
	}
	
	public static void initDataBaseWall(String dbType) {
		// Only the first call sets the provider, and later calls with other types are ignored.
		// Matching is exact and case-sensitive, so "MySQL", null or any unlisted type falls
		// through to the MySQL provider.
		if (wallProvider == null) {
			if ("oracle".equals(dbType)
					|| "AliOracle".equals(dbType)) { // Oracle
				wallProvider = new OracleWallProvider();
			} else if ("mysql".equals(dbType) 
					|| "h2".equals(dbType)
					|| "mariadb".equals(dbType)) { // Mysql h2 mariadb
				wallProvider = new MySqlWallProvider();
			} else if ("db2".equals(dbType)
					|| "derby".equals(dbType)) { // DB2 Derby
				wallProvider = new DB2WallProvider();
			} else if ("sqlserver".equals(dbType)
					|| "jtds".equals(dbType)) { // SQLServer Jtds
				wallProvider = new SQLServerWallProvider();
			} else if ("postgresql".equals(dbType)
					|| "odps".equals(dbType)) { // Postgresql ODPS
				wallProvider = new PGWallProvider();
			} else {
				wallProvider = new MySqlWallProvider();
			}
		}
	}
}
