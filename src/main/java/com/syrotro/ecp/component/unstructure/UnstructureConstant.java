/*
 * Holds the string constants shared by the unstructured storage code: storage type names matched
 * against configuration, configuration and system property keys, classpath locations of schema
 * scripts for each database, table-existence queries, and separators. It also has one helper that
 * builds per-source property keys, and the class can be neither instantiated nor subclassed.
 */
package com.syrotro.ecp.component.unstructure;

/**
 * 非结构化常量杂类
 *
 */
public final class UnstructureConstant {
	
	private UnstructureConstant(){}
	
	
	/**
	 * 非结构化存储DB表名
	 */
	public static final String STORAGE_ADDRESS_DB_TABLE= "ATTACHMENT_DETAIL";
	/**
	 * 非结构化存储FILE/SFTP分隔符
	 */
	public static final String STORAGE_ADDRESS_SPLIT = "|";
	/**
	 * 非结构化存储DB类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_DB = "DB";
	/**
	 * 非结构化存储FILE类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_FILE = "FILE";
	/**
	 * 非结构化存储SFTP服务
	 */
	public static final String STORAGE_ADDRESS_TYPE_SFTP = "SFTP";
	
	/**
	 * xtcs默认存储类型
	 */
	public static final String UNSTRUCTURE_DEFAULT_STORAGE = "UNSTRUCTURE_DEFAULT_STORAGE";
	
	/**
	 * 使用FILE类型时候xtcs的参数名称
	 */
	public static final String UNSTRUCTURE_FILE_STORAGEADDRESS = "UNSTRUCTURE_FILE_STORAGEADDRESS";
	
	/**
	 * 使用FILE类型时候sysproperty的参数名称
	 */
	public static final String SYSPRO_UNSTRUCTURE_FILE_STORAGEADDRESS = "ecp.unstructure.storageaddress";
	/**
	 * 使用其他非结构化类型时候sysproperty的参数名称
	 */
	public static final String SYSPRO_UNSTRUCTURE_DEFAULT_STORAGE = "ecp.default.storage";

	/**
	 * Lies under the same prefix as UNSTRUCTURE_STORAGE_PREFIX, the namespace that getPropertyKey
	 * builds keys in.
	 */
	public static final String UNSTRUCTURE_STORAGE_DEFAULT = "ecp.unstructure.storage.default";

	/**
	 * Ends with a dot, so getPropertyKey appends the source name directly without adding its own
	 * separator first.
	 */
	public static final String UNSTRUCTURE_STORAGE_PREFIX = "ecp.unstructure.storage.";

	/**
	 * 支持初始化非结构化存储的表结构
	 */
	public static final String SYSPRO_UNSTRUCTURE_INITDB_ENABLED = "ecp.unstructure.init-schema";

	/**
	 * COS分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_COS= "COS";
	
	/**
	 * OSS分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_OSS= "OSS";
	
	/**
	 * OBS分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_OBS= "OBS";
	
	/**
	 * ATM存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_ATM= "ATM";
	
	/**
	 * COS存储参数结点地址
	 */
	public static final String UNSTRUCTURE_COS_ENDPOINT= "UNSTRUCTURE_COS_ENDPOINT";
	
	/**
	 * COS存储参数访问密钥
	 */
	public static final String UNSTRUCTURE_COS_ACCESS_KEY= "UNSTRUCTURE_COS_ACCESS_KEY";
	
	/**
	 * COS存储参数私密密钥
	 */
	public static final String UNSTRUCTURE_COS_SECRET_KEY= "UNSTRUCTURE_COS_SECRET_KEY";
	
	/**
	 * COS存储业务参数
	 */
	public static final String UNSTRUCTURE_COS_BUCKET_PREFIX= "UNSTRUCTURE_COS_BUCKET_PREFIX";
	
	
	/**
	 * Swift分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_SWIFT= "SWIFT";
	
	/**
	 * HDFS分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_HDFS= "HDFS";
	
	/**
	 * FASTDFS分布式存储类型
	 */
	public static final String STORAGE_ADDRESS_TYPE_FASTDFS= "FASTDFS";
	
	/**
	 * H2数据库SQL脚本路径
	 */
	public static final String QUARTZ_SCHEMA_H2_PATH = "classpath*:/META-INF/ecp-db/unstructure-schema-h2.sql";
	/**
	 * Each _NW constant pairs with a base constant for the same database; the _NW queries below
	 * check FM_NECP_US_ATTACHMENT_SUMMARY, where the base ones check T_SYS_ATTACHMENT_SUMMARY.
	 */
	public static final String QUARTZ_SCHEMA_H2_PATH_NW = "classpath*:/META-INF/ecp-db/unstructure-schema-h2-nw.sql";
	
	/**
	 * MYSQL数据库SQL脚本路径
	 */
	public static final String QUARTZ_SCHEMA_MYSQL_PATH_NW = "classpath*:/META-INF/ecp-db/unstructure-schema-mysql-nw.sql";
	public static final String QUARTZ_SCHEMA_MYSQL_PATH = "classpath*:/META-INF/ecp-db/unstructure-schema-mysql.sql";
	
	/**
	 * ORACLE数据库SQL脚本路径
	 */
	public static final String QUARTZ_SCHEMA_ORACLE_PATH = "classpath*:/META-INF/ecp-db/unstructure-schema-oracle.sql";
	public static final String QUARTZ_SCHEMA_ORACLE_PATH_NW = "classpath*:/META-INF/ecp-db/unstructure-schema-oracle-nw.sql";
	/**
	 * ORACLE根据用户名BY表名查询表是否存在SQL
	 */
	public static final String QUARTZ_SCHEMA_ORACLE_QUERY = "SELECT COUNT(1) FROM DBA_TABLES WHERE TABLE_NAME = 'T_SYS_ATTACHMENT_SUMMARY' AND OWNER='{schema}'";
	/**
	 * Like the base query, this holds the literal token {schema}, which this class does not
	 * substitute; a COUNT(1) of 0 means no table of that name exists for the given owner.
	 */
	public static final String QUARTZ_SCHEMA_ORACLE_QUERY_NW = "SELECT COUNT(1) FROM DBA_TABLES WHERE TABLE_NAME = 'FM_NECP_US_ATTACHMENT_SUMMARY' AND OWNER='{schema}'";
	
	/**
	 * 直接查询附件摘要表判断是否已初始化的SQL
	 */
	public static final String QUARTZ_SCHEMA_ORACLE_QUERY_TABLE = "SELECT COUNT(1) FROM T_SYS_ATTACHMENT_SUMMARY";
	/**
	 * Unlike the DBA_TABLES queries, this reads the summary table itself, so it needs no schema
	 * name, but it fails with an SQL error instead of returning 0 when the table is absent.
	 */
	public static final String QUARTZ_SCHEMA_ORACLE_QUERY_TABLE_NW = "SELECT COUNT(1) FROM FM_NECP_US_ATTACHMENT_SUMMARY";

	/**
	 * summary 表中的存储类型以及地址分隔
	 */
	public static final String SUMMARY_STORAGETYPE_ADDRESS_SPLIT = ":";

	/**
	 * 文件名分隔符
	 */
	public static final String FILENAME_SPLIT = "_";

    /**
     * Builds UNSTRUCTURE_STORAGE_PREFIX + storageSource + "." + shortName, so ("sftp", "host")
     * gives "ecp.unstructure.storage.sftp.host". StringBuilder appends a null argument as the text
     * "null", and no trimming or case change is done.
     */
    public static String getPropertyKey(String storageSource, String shortName) {
		StringBuilder key = new StringBuilder(UnstructureConstant.UNSTRUCTURE_STORAGE_PREFIX);

		key.append(storageSource);
		key.append(".").append(shortName);
		return key.toString();
    }
}
