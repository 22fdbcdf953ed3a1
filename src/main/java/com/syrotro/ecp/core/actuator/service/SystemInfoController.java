/*
 * Answers the system-info endpoint with JVM uptime, the average request time from CommonMonitor,
 * and two figures read from the database through JdbcTemplate. The database type comes from the
 * jdbc.driver system property and is read on every call. Only Oracle and MySQL are handled; any
 * other driver makes the request fail with a RuntimeException.
 */
package com.syrotro.ecp.core.actuator.service;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.vendor.Database;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class SystemInfoController {

    @Resource
    private JdbcTemplate jdbcTemplate;

	@GetMapping("/actuator/systeminfo")
	public SystemInfo systeminfo() {

        SystemInfo si = new SystemInfo();
        si.setAverageTime(CommonMonitor.getAverageTime());
        si.setUpTime(getUpTime());
        // The two database calls run last, and an exception from either one, for an unsupported
        // driver or a failing query, propagates out of the endpoint.
        si.setDbAverageTime(getDBAverageTime());
        si.setDbTableSpace(getDBTableSpace());
        return si;
	}

    /**
     * Non-static inner class whose getters give the field names of the returned object; upTime is
     * in milliseconds, as reported by RuntimeMXBean.
     */
    class SystemInfo {
        private Long upTime;
        private Double averageTime;
        private Double dbAverageTime;
        private Double dbTableSpace;

        public Long getUpTime() {
            return upTime;
        }

        public void setUpTime(Long upTime) {
            this.upTime = upTime;
        }

        public Double getAverageTime() {
            return averageTime;
        }

        public void setAverageTime(Double averageTime) {
            this.averageTime = averageTime;
        }

        public Double getDbAverageTime() {
            return dbAverageTime;
        }

        public void setDbAverageTime(Double dbAverageTime) {
            this.dbAverageTime = dbAverageTime;
        }

        public Double getDbTableSpace() {
            return dbTableSpace;
        }

        public void setDbTableSpace(Double dbTableSpace) {
            this.dbTableSpace = dbTableSpace;
        }
    }

    private Long getUpTime() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        return runtimeMXBean.getUptime();
    }

    private Double getDBAverageTime() {
        Double averageTime = 0D;
        if (Database.ORACLE.name().equalsIgnoreCase(getDBType())) {
            // Reads the Response Time Per Txn row of V$SYSMETRIC_SUMMARY, where the CASE
            // multiplies AVERAGE by 10 and rounds it to two decimals. queryForObject needs exactly
            // one row and throws otherwise.
            String sql = "select CASE METRIC_NAME          WHEN 'SQL Service Response Time' then           ROUND((AVERAGE * 10), 2)          WHEN 'Response Time Per Txn' then           ROUND((AVERAGE * 10), 2)          ELSE           AVERAGE        END AVERAGE   from SYS.V_$SYSMETRIC_SUMMARY  where METRIC_NAME = 'Response Time Per Txn'";
            averageTime = jdbcTemplate.queryForObject(sql, Double.class);
            return averageTime;
        } else if (Database.MYSQL.name().equalsIgnoreCase(getDBType())) {
            // Each returned row is a map whose Value column getMysqlDBAverageTime reads by
            // position.
            String sql = "show global status where variable_name in ('Queries', 'uptime')";
            List<Map<String, Object>> maps1 = jdbcTemplate.queryForList(sql);
            List<Map<String, Object>> maps2 = jdbcTemplate.queryForList(sql);
            return getMysqlDBAverageTime(maps1, maps2);
        } else {
            throw new RuntimeException("只支持数据库ORACLE和MYSQL");
        }
    }

    private Double getDBTableSpace() {
        Double tableSpace = 0D;
        if (Database.ORACLE.name().equalsIgnoreCase(getDBType())) {
            // Sums the bytes of the current user's segments and converts them to megabytes; for
            // example, 52,428,800 bytes gives 50.0.
            String sql = "SELECT SUM(BYTES) / 1024 / 1024 BYTES   FROM USER_SEGMENTS ";
            tableSpace = jdbcTemplate.queryForObject(sql, Double.class);
        } else if (Database.MYSQL.name().equalsIgnoreCase(getDBType())) {
            // Adds the data and index sizes in megabytes, each rounded to two places, for the
            // schema bound to the ? parameter.
            String sql = "SELECT (round(sum(data_length/1024/1024),2)+round(sum(index_length/1024/1024),2)) as data from information_schema.tables WHERE table_schema=?";
            // The schema is parsed from the jdbc.url system property, so a missing or malformed
            // url throws IllegalArgumentException here.
            String jdbcUrl = System.getProperty("jdbc.url");
            String database = findDataBaseNameByUrl(jdbcUrl);
            tableSpace = jdbcTemplate.queryForObject(sql, Double.class, database);
        } else {
            throw new RuntimeException("只支持数据库ORACLE和MYSQL");
        }
        return tableSpace;
    }

    /**
     * Matches a lowercase substring of the driver class name, checking Oracle first, so
     * com.mysql.cj.jdbc.Driver yields MYSQL. A blank property or any other driver yields UNKNOWN,
     * which both database methods reject.
     */
    private String getDBType() {
        String driver = System.getProperty("jdbc.driver");
        if (!StringUtils.isBlank(driver)) {
            if (driver.indexOf(Database.ORACLE.name().toLowerCase()) != -1) {
                return Database.ORACLE.name();
            } else if (driver.indexOf(Database.MYSQL.name().toLowerCase()) != -1) {
                return Database.MYSQL.name();
            }
        }
        return "UNKNOWN";
    }

    private Double getMysqlDBAverageTime(List<Map<String, Object>> maps1, List<Map<String, Object>> maps2) {
        // Divides the first row's Value by the second row's, so 500000 and 1000 give 500.00 after
        // half-up rounding. A zero second value gives infinity, which BigDecimal rejects with
        // NumberFormatException.
        Double comQuery1 = Double.valueOf(String.valueOf(maps1.get(0).get("Value")));
        Double updateTime1 = Double.valueOf(String.valueOf(maps1.get(1).get("Value")));

        BigDecimal bg = new BigDecimal(comQuery1 / updateTime1);
        return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String findDataBaseNameByUrl(String jdbcUrl) {
        String database = null;
        if (StringUtils.isBlank(jdbcUrl)) {
            throw new IllegalArgumentException("Invalid JDBC url.");
        }
        // Lowercases the whole url, so the returned schema name is lowercase too.
        jdbcUrl = jdbcUrl.toLowerCase();
        if (jdbcUrl.startsWith("jdbc:impala")) {
            jdbcUrl = jdbcUrl.replace(":impala", "");
        }
        if (jdbcUrl.startsWith("jdbc:")) {
            // 58 is ':' and 47 below is '/'. The search starts at index 5 to skip the colon of
            // jdbc: and find the colon after the subprotocol.
            int pos1 = jdbcUrl.indexOf(58, 5);
            if (pos1 != -1) {
                String connUri = jdbcUrl.substring(pos1 + 1);
                if (connUri.startsWith("//")) {
                    int pos;
                    if ((pos = connUri.indexOf(47, 2)) != -1) {
                        database = connUri.substring(pos + 1);
                    }
                } else {
                    database = connUri;
                }
                if (database != null && database.contains("?")) {
                    database = database.substring(0, database.indexOf("?"));
                }
                if (database != null && database.contains(";")) {
                    database = database.substring(0, database.indexOf(";"));
                }
                if (StringUtils.isBlank(database)) {
                    throw new IllegalArgumentException("Invalid JDBC url.");
                }
            } else {
                throw new IllegalArgumentException("Invalid JDBC url.");
            }
        } else {
            throw new IllegalArgumentException("Invalid JDBC url.");
        }
        return database;
    }
}
