/*
 * Builds SQL fragments as strings for MySQL or Oracle. setDbType fills the public static
 * function-name and date-format fields and the mysql flag, and the builder methods branch on that
 * flag. Until setDbType runs, the name fields are null and the builders emit Oracle forms. All of
 * this state is static and shared by every caller.
 */
package com.syrotro.ecp.framework.sql;

import org.springframework.orm.jpa.vendor.Database;

public final class SqlC {
	private SqlC() {
	}

	static boolean mysql = false;
	public static String WM_CONCAT;
	public static String LISTAGG;
	public static String LENGTH;
	public static String LENGTHB;
	public static String TO_DATE;
	public static String YYYY_MM_DD_HH24_MI_SS;
	public static String YYYY_MM_DD;
	public static String YYYYMMDD;
	public static String NVL;
	public static String SYSDATE;
	public static String ORA_HASH;

	/**
	 * 根据数据库类型设置方言函数
	 * 
	 * @param dbType
	 */
	static void setDbType(Database dbType) {
		mysql = dbType == Database.MYSQL;
		if (mysql) {
			WM_CONCAT = "GROUP_CONCAT";
			LISTAGG = "GROUP_CONCAT";
			LENGTH = "CHAR_LENGTH";
			LENGTHB = "LENGTH";
			TO_DATE = "STR_TO_DATE";

			// The format literals include their single quotes, so they can go straight into
			// TO_DATE or dateToChar.
			YYYY_MM_DD_HH24_MI_SS = "'%Y-%m-%d %H:%i:%s'";
			YYYY_MM_DD = "'%Y-%m-%d'";
			YYYYMMDD = "'%Y%m%d'";
			NVL = "IFNULL";
			SYSDATE = "NOW()";
			ORA_HASH = "CRC32";
		}
		else {
			WM_CONCAT = "WM_CONCAT";
			LISTAGG = "LISTAGG";
			LENGTH = "LENGTH";
			LENGTHB = "LENGTHB";
			TO_DATE = "TO_DATE";

			YYYY_MM_DD_HH24_MI_SS = "'YYYY-MM-DD HH24:MI:SS'";
			YYYY_MM_DD = "'YYYY-MM-DD'";
			YYYYMMDD = "'YYYYMMDD'";
			NVL = "NVL";
			SYSDATE = "SYSDATE";
			ORA_HASH = "ORA_HASH";
		}
	}

	/**
	 * 字符串连接
	 * 
	 * @param strs
	 * @return
	 */
	public static String strJoin(String... strs) {
		// Example: strJoin("a", "b", "c") gives CONCAT(a,b,c) on MySQL and a||b||c otherwise. With
		// no arguments it gives CONCAT() or an empty string.
		StringBuilder builder = new StringBuilder();
		if (mysql) {
			builder.append("CONCAT(");
			for (int i = 0; i < strs.length; i++) {
				if (i > 0)
					builder.append(',');
				builder.append(strs[i]);
			}
			builder.append(")");
		}
		else {
			for (int i = 0; i < strs.length; i++) {
				if (i > 0)
					builder.append("||");
				builder.append(strs[i]);
			}
		}
		return builder.toString();
	}

	/**
	 * oracle的 a||b||c 样式的数据连接 直接为SQL应用无效
	 * 
	 * @param sql
	 * @return
	 */
	public static String strJoin(String sql) {
		// This splits on || without regard to quotes, so "a||'-'||b" becomes three arguments.
		String[] array = sql.split("\\|\\|");
		return strJoin(array);
	}

	/**
	 * 一般将字符串转换成数字加入运算
	 * 
	 * @param param
	 * @param len
	 * @return
	 */
	public static String toNumber(String param, int len) {
		if (mysql) {
			// len is used only as the DECIMAL scale on MySQL; the TO_NUMBER form ignores it.
			return "CAST(" + param + " AS DECIMAL(18," + String.valueOf(len) + "))";
		}
		else {
			return "TO_NUMBER(" + param + ")";
		}
	}

	/**
	 * oracle decode mysql case when else end CASE COL_NAME WHEN 'CODE1'
	 * THEN 2 WHEN 'CODE3' THEN 3 ELSE 4 END
	 * 
	 * @param obj
	 * @param caselist
	 * @return
	 */
	public static String decode(String obj, String... caselist) {
		StringBuilder builder = new StringBuilder();
		if (mysql) {
			builder.append("CASE ");
			builder.append(obj);
			// Arguments come as WHEN/THEN pairs, and an odd count makes the last one the ELSE
			// value. For example, decode("COL", "'A'", "1", "0") gives CASE COL WHEN 'A' THEN 1
			// ELSE 0 END, or DECODE(COL , 'A' , 1 , 0).
			int group = caselist.length / 2;
			for (int i = 0; i < group; i++) {
				builder.append(" WHEN ");
				builder.append(caselist[i * 2]);
				builder.append(" THEN ");
				builder.append(caselist[i * 2 + 1]);
			}
			if (caselist.length % 2 == 1) {
				builder.append(" ELSE ");
				builder.append(caselist[caselist.length - 1]);
			}
			builder.append(" END");
		}
		else {
			builder.append("DECODE(");
			builder.append(obj);
			for (String caseitem : caselist) {
				builder.append(" , ");
				builder.append(caseitem);
			}
			builder.append(')');
		}
		return builder.toString();
	}

	/**
	 * oracle decode mysql case when else end
	 * 
	 * @param caselist
	 * @return
	 */
	public static String decode(String caselist) {
		// The first comma-separated item is the tested expression and the rest are the cases, so
		// "COL,'A',1,0" matches the varargs call above. A comma inside an argument also splits it.
		String[] array = caselist.split(",");
		String[] cases = new String[array.length - 1];
		System.arraycopy(array, 1, cases, 0, cases.length);
		return decode(array[0], cases);
	}

	/**
	 * 日期添加
	 * 
	 * @param date
	 * @param days
	 * @return
	 */
	public static String addDays(String date, String days) {
		if (mysql) {
			return "ADDDATE(" + date + ", INTERVAL " + days + " DAY)";
		}
		else {
			// Oracle date arithmetic: a leading minus is appended directly. So ("SYSDATE", "-1")
			// gives SYSDATE-1, and ("SYSDATE", "7") gives SYSDATE + 7.
			if (days.startsWith("-"))
				return date + days;
			else
				return date + " + " + days;
		}
	}

	/**
	 * 日期添加月份
	 * 
	 * @param date
	 * @param month
	 * @return
	 */
	public static String addMonths(String date, String month) {
		if (mysql) {
			return "ADDDATE(" + date + ", INTERVAL " + month + " MONTH)";
		}
		else {
			return "ADD_MONTHS(" + date + "," + month + ")";

		}
	}

	/**
	 * 转成字符串
	 * 
	 * @param num
	 * @return
	 */
	public static String numToChar(String num) {
		if (mysql) {
			// Single-argument CONCAT yields the string form on MySQL.
			return "CONCAT(" + num + ")";
		}
		else {
			return "TO_CHAR(" + num + ")";
		}
	}

	/**
	 * 转成字符串 'YYYY-MM-DD HH24:mi:ss'
	 * 
	 * @param date
	 * @param format
	 * @return
	 */
	public static String dateToChar(String date, String format) {
		if (mysql) {
			return "DATE_FORMAT(" + date + "," + format + ")";
		}
		else {
			return "TO_CHAR(" + date + "," + format + ")";
		}
	}
}
