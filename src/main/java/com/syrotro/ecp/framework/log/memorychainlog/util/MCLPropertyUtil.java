/*
 * Reads memory chain log and tracking log settings from JVM system properties, each getter
 * applying its own default when the property is absent. The database logging switches can also be
 * changed at runtime through the setters. Nothing is cached: every call reads the property afresh,
 * so a setter's change is seen by the next matching getter in any thread.
 */
package com.syrotro.ecp.framework.log.memorychainlog.util;

/**
 * log相关属性
 */
public final class MCLPropertyUtil {

	/**
	 * 内存日志链开关标记
	 * 
	 * @return
	 */
	public static boolean isMemoryChainLogOpenFlag() {
		// Any value other than "true", ignoring case, turns the switch off, e.g. "yes" or "1";
		// when the property is unset the default is on.
		return "true".equalsIgnoreCase(System.getProperty("memorychainlog.open.flag", "true"));
	}

	/**
	 * 内存日志链系统类型
	 * 
	 * @return
	 */
	public static String getMemoryChainLogSystemType() {
		return System.getProperty("memorychainlog.system.type", "necp");
	}
	
	/**
	 * 内存日志链推送连接超时时间
	 * 
	 * @return
	 */
	public static int getMemoryChainLogHttpConnectTimeout() {
		// Integer.valueOf throws NumberFormatException if the property is not a decimal integer.
		// The same holds for the other numeric getters, so a malformed value fails at the call
		// site rather than falling back to the default.
		return Integer.valueOf(System.getProperty("memorychainlog.http.connect.timeout", "10000"));
	}
	
	/**
	 * 内存日志链推送读取超时时间
	 * 
	 * @return
	 */
	public static int getMemoryChainLogHttpReadTimeout() {
		return Integer.valueOf(System.getProperty("memorychainlog.http.read.timeout", "60000"));
	}
	
	/**
	 * 最多可存储的内存日志链条数
	 * 
	 * @return
	 */
	public static int getMaxLogId() {
		return Integer.valueOf(System.getProperty("memorychainlog.max.logid",
				"200"));
	}
	
	/**
	 * 内存日志链过期时间(分钟)
	 * 
	 * @return
	 */
	public static int getLogIdTimout() {
		return Integer.valueOf(System.getProperty("memorychainlog.logid.timeout",
				"5"));
	}	

	/**
	 * 最多可存储的内存日志链大小(Byte)
	 * 
	 * @return
	 */
	public static long getLogIdMaxSize() {
		// The default is 1024 * 1024 * 5 = 5,242,880. The parsed long passes through intValue()
		// before it is returned, so the result always lies within the int range.
		return Long.valueOf(System.getProperty("memorychainlog.max.log.size",
				String.valueOf(1024 * 1024 * 5))).intValue();
	}

	/**
	 * 内存日志链数据存储类型
	 * 
	 * @return
	 */
	public static String getMemoryChainLogChainDataSaveType() {
		return System.getProperty("memorychainlog.chaindata.save.type", "hashmap");
	}
	

	/**
	 * t_trackinglog_db_datasource日志记录开关
	 * 
	 * @return
	 */
	public static boolean isDbDatasourceLogEnable() {
		// The datasource, connection, result-set and statement-detail switches default to off; the
		// plain statement switch is the one that defaults to on.
		return "true".equalsIgnoreCase(System.getProperty("trackinglog.db.datasource.log.enable", "false"));
	}

	/**
	 * t_trackinglog_db_connection日志记录开关
	 * 
	 * @return
	 */
	public static boolean isDbConnectionLogEnable() {
		return "true".equalsIgnoreCase(System.getProperty("trackinglog.db.connection.log.enable", "false"));
	}

	/**
	 * t_trackinglog_db_statement日志记录开关
	 * 
	 * @return
	 */
	public static boolean isDbStatementLogEnable() {
		return "true".equalsIgnoreCase(System.getProperty("trackinglog.db.statement.log.enable", "true"));
	}
	
	/**
	 * t_trackinglog_db_statement详细日志记录开关
	 * 
	 * @return
	 */
	public static boolean isDbStatementLogDetailEnable() {
		return "true".equalsIgnoreCase(System.getProperty("trackinglog.db.statement.log.detail.enable", "false"));
	}

	/**
	 * t_trackinglog_db_resultset日志记录开关
	 * 
	 * @return
	 */
	public static boolean isDbResultSetLogEnable() {
		return "true".equalsIgnoreCase(System.getProperty("trackinglog.db.resultset.log.enable", "false"));
	}
	
	// 设置属性值
	public static void setDbDatasourceLogEnable(String isEnable) {
		// The setters store the raw string, so only a case-insensitive "true" enables the switch
		// on its next read. System.setProperty throws NullPointerException for a null value.
		System.setProperty("trackinglog.db.datasource.log.enable", isEnable);
	}
	
	public static void setDbConnectionLogEnable(String isEnable) {
		System.setProperty("trackinglog.db.connection.log.enable", isEnable);
	}
	
	public static void setDbStatementLogEnable(String isEnable) {
		System.setProperty("trackinglog.db.statement.log.enable", isEnable);
	}
	
	public static void setDbStatementLogDetailEnable(String isEnable) {
		System.setProperty("trackinglog.db.statement.log.detail.enable", isEnable);
	}
	
	public static void setDbResultSetLogEnable(String isEnable) {
		System.setProperty("trackinglog.db.resultset.log.enable", isEnable);
	}

}
