/*
 * Lists, for each supported database type, where its table DDL script, its data script and its
 * Hibernate config file live, and the Spring profile name tied to that type. It also names the
 * auto-create and dynamic-properties keys and reads an entity-load cost threshold. Every group
 * uses the same lowercase suffix, so the entries for one database line up: mysql gives
 * db-schema-mysql.sql, db-data-mysql.sql, hibernate.cfg.mysql.xml and dbtype-mysql. COST_THRESHOLD
 * is parsed once, when the class is first initialized, with 150 as the default. A property value
 * that is not an integer makes Integer.parseInt throw, and the class then fails to initialize.
 */
package com.syrotro.ecp.core.service.dataaccess.cons;

import com.syrotro.ecp.framework.cons.ServerProps;

/**
 * 自动建表常量定义类
 */
public class DatabaseConst {
	
	/**
	 * 数据库TABLE DDL Schema
	 */
	public static final String ECP_DB_TABLES_CLOUDSCAPE = "classpath*:/META-INF/ecp-db/db-schema-cloudscape.sql";
	/**
	 * Spring's classpath*: prefix returns every resource that matches the path across all jars and
	 * class folders, not just the first one found. Several modules can therefore each ship a
	 * script at the same path, and all of them are returned.
	 */
	public static final String ECP_DB_TABLES_CUBRID = "classpath*:/META-INF/ecp-db/db-schema-cubrid.sql";
	public static final String ECP_DB_TABLES_DB2 = "classpath*:/META-INF/ecp-db/db-schema-db2.sql";
	public static final String ECP_DB_TABLES_DERBY = "classpath*:/META-INF/ecp-db/db-schema-derby.sql";
	public static final String ECP_DB_TABLES_FIREBIRD = "classpath*:/META-INF/ecp-db/db-schema-firebird.sql";
	public static final String ECP_DB_TABLES_H2 = "classpath*:/META-INF/ecp-db/db-schema-h2.sql";
	public static final String ECP_DB_TABLES_HSQLDB = "classpath*:/META-INF/ecp-db/db-schema-hsqldb.sql";
	public static final String ECP_DB_TABLES_INFORMIX = "classpath*:/META-INF/ecp-db/db-schema-informix.sql";
	public static final String ECP_DB_TABLES_MYSQL = "classpath*:/META-INF/ecp-db/db-schema-mysql.sql";
	/**
	 * The names differ only in the suffix, so a typo in one suffix points at a file that does not
	 * exist rather than at another database's file.
	 */
	public static final String ECP_DB_TABLES_ORACLE = "classpath*:/META-INF/ecp-db/db-schema-oracle.sql";
	public static final String ECP_DB_TABLES_POINTBASE = "classpath*:/META-INF/ecp-db/db-schema-pointbase.sql";
	public static final String ECP_DB_TABLES_POSTGRES = "classpath*:/META-INF/ecp-db/db-schema-postgres.sql";
	public static final String ECP_DB_TABLES_SAPDB = "classpath*:/META-INF/ecp-db/db-schema-sapdb.sql";
	public static final String ECP_DB_TABLES_SOLID = "classpath*:/META-INF/ecp-db/db-schema-solid.sql";
	public static final String ECP_DB_TABLES_SQLSERVER = "classpath*:/META-INF/ecp-db/db-schema-sqlserver.sql";
	public static final String ECP_DB_TABLES_SYBASE = "classpath*:/META-INF/ecp-db/db-schema-sybase.sql";
	public static final String ECP_DB_TABLES_GBASE = "classpath*:/META-INF/ecp-db/db-schema-gbase.sql";
	public static final String ECP_DB_TABLES_KINGBASE = "classpath*:/META-INF/ecp-db/db-schema-kingbase.sql";
	public static final String ECP_DB_TABLES_DM = "classpath*:/META-INF/ecp-db/db-schema-dm.sql";
	/**
	 * This is the last schema entry. A new database type needs a line with the same suffix in each
	 * of the four groups here, or its script, data, config and profile entries no longer match up.
	 */
	public static final String ECP_DB_TABLES_OSCAR = "classpath*:/META-INF/ecp-db/db-schema-oscar.sql";
	
	/**
	 * 数据库对应会创建的 数据SQL
	 */
	public static final String ECP_DB_DATA_CLOUDSCAPE = "classpath*:/META-INF/ecp-db/db-data-cloudscape.sql";
	/**
	 * Data scripts sit in the same META-INF/ecp-db folder as the schema scripts and differ only in
	 * the db-data prefix. For example, db-schema-h2.sql pairs with db-data-h2.sql.
	 */
	public static final String ECP_DB_DATA_CUBRID = "classpath*:/META-INF/ecp-db/db-data-cubrid.sql";
	public static final String ECP_DB_DATA_DB2 = "classpath*:/META-INF/ecp-db/db-data-db2.sql";
	public static final String ECP_DB_DATA_DERBY = "classpath*:/META-INF/ecp-db/db-data-derby.sql";
	public static final String ECP_DB_DATA_FIREBIRD = "classpath*:/META-INF/ecp-db/db-data-firebird.sql";
	public static final String ECP_DB_DATA_H2 = "classpath*:/META-INF/ecp-db/db-data-h2.sql";
	public static final String ECP_DB_DATA_HSQLDB = "classpath*:/META-INF/ecp-db/db-data-hsqldb.sql";
	public static final String ECP_DB_DATA_INFORMIX = "classpath*:/META-INF/ecp-db/db-data-informix.sql";
	public static final String ECP_DB_DATA_MYSQL = "classpath*:/META-INF/ecp-db/db-data-mysql.sql";
	public static final String ECP_DB_DATA_ORACLE = "classpath*:/META-INF/ecp-db/db-data-oracle.sql";
	public static final String ECP_DB_DATA_POINTBASE = "classpath*:/META-INF/ecp-db/db-data-pointbase.sql";
	public static final String ECP_DB_DATA_POSTGRES = "classpath*:/META-INF/ecp-db/db-data-postgres.sql";
	public static final String ECP_DB_DATA_SAPDB = "classpath*:/META-INF/ecp-db/db-data-sapdb.sql";
	public static final String ECP_DB_DATA_SOLID = "classpath*:/META-INF/ecp-db/db-data-solid.sql";
	public static final String ECP_DB_DATA_SQLSERVER = "classpath*:/META-INF/ecp-db/db-data-sqlserver.sql";
	public static final String ECP_DB_DATA_SYBASE = "classpath*:/META-INF/ecp-db/db-data-sybase.sql";
	public static final String ECP_DB_DATA_GBASE = "classpath*:/META-INF/ecp-db/db-data-gbase.sql";
	public static final String ECP_DB_DATA_KINGBASE = "classpath*:/META-INF/ecp-db/db-data-kingbase.sql";
	public static final String ECP_DB_DATA_DM = "classpath*:/META-INF/ecp-db/db-data-dm.sql";
	/**
	 * This is the last data entry; its suffix matches ECP_DB_TABLES_OSCAR.
	 */
	public static final String ECP_DB_DATA_OSCAR = "classpath*:/META-INF/ecp-db/db-data-oscar.sql";
	
	
	/**
	 * Spring Profile 相关参数定义值
	 */
	public static final String SPRING_PROFILES_DEFAULT_H2_VALUE = "dbtype-h2";
	/**
	 * Profile values are plain strings built as dbtype- followed by the shared suffix. For
	 * example, dbtype-oracle pairs with db-schema-oracle.sql and hibernate.cfg.oracle.xml. H2 is
	 * declared just above this group, but nothing in this class picks it over the others.
	 */
	public static final String SPRING_PROFILES_DEFAULT_CLOUDSCAPE_VALUE = "dbtype-cloudscape";
	public static final String SPRING_PROFILES_DEFAULT_CUBRID_VALUE = "dbtype-cubrid";
	public static final String SPRING_PROFILES_DEFAULT_DB2_VALUE = "dbtype-db2";
	public static final String SPRING_PROFILES_DEFAULT_DERBY_VALUE = "dbtype-derby";
	public static final String SPRING_PROFILES_DEFAULT_FIREBIRD_VALUE = "dbtype-firebird";
	public static final String SPRING_PROFILES_DEFAULT_HSQLDB_VALUE = "dbtype-hsqldb";
	public static final String SPRING_PROFILES_DEFAULT_INFORMIX_VALUE = "dbtype-informix";
	public static final String SPRING_PROFILES_DEFAULT_MYSQL_VALUE = "dbtype-mysql";
	public static final String SPRING_PROFILES_DEFAULT_ORACLE_VALUE = "dbtype-oracle";
	public static final String SPRING_PROFILES_DEFAULT_POINTBASE_VALUE = "dbtype-pointbase";
	public static final String SPRING_PROFILES_DEFAULT_POSTGRES_VALUE = "dbtype-postgres";
	public static final String SPRING_PROFILES_DEFAULT_SAPDB_VALUE = "dbtype-sapdb";
	public static final String SPRING_PROFILES_DEFAULT_SOLID_VALUE = "dbtype-solid";
	public static final String SPRING_PROFILES_DEFAULT_SQLSERVER_VALUE = "dbtype-sqlserver";
	public static final String SPRING_PROFILES_DEFAULT_SYBASE_VALUE = "dbtype-sybase";
	public static final String SPRING_PROFILES_DEFAULT_GBASE_VALUE = "dbtype-gbase";
	public static final String SPRING_PROFILES_DEFAULT_KINGBASE_VALUE = "dbtype-kingbase";
	public static final String SPRING_PROFILES_DEFAULT_DM_VALUE = "dbtype-dm";
	/**
	 * This is the last profile value; a new database type needs its dbtype- entry here with the
	 * suffix used in the other three groups.
	 */
	public static final String SPRING_PROFILES_DEFAULT_OSCAR_VALUE = "dbtype-oscar";

	
	/**
	 * 是否自动创建数据库表的参数定义名
	 */
	public static final String DATABASE_AUTOCREATE = "database.autoCreate";
	
	
	/**
	 * 数据库HIBERNATE xml 相关常量定义
	 */
	public static final String HIBERNATE_CONFIG_XML="HIBERNATE_CONFIG_XML";
	/**
	 * Hibernate config files live under META-INF/ecp-orm, apart from the SQL scripts under
	 * META-INF/ecp-db. They also use dots (hibernate.cfg.<suffix>.xml) where the scripts use
	 * dashes. HIBERNATE_CONFIG_XML above is a key whose value is its own name, not one of these
	 * locations.
	 */
	public static final String HIBERNATE_CFG_XML_CLOUDSCAPE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.cloudscape.xml";
	public static final String HIBERNATE_CFG_XML_CUBRID = "classpath*:/META-INF/ecp-orm/hibernate.cfg.cubrid.xml";
	public static final String HIBERNATE_CFG_XML_DB2 = "classpath*:/META-INF/ecp-orm/hibernate.cfg.db2.xml";
	public static final String HIBERNATE_CFG_XML_DERBY = "classpath*:/META-INF/ecp-orm/hibernate.cfg.derby.xml";
	public static final String HIBERNATE_CFG_XML_FIREBIRD = "classpath*:/META-INF/ecp-orm/hibernate.cfg.firebird.xml";
	public static final String HIBERNATE_CFG_XML_H2 = "classpath*:/META-INF/ecp-orm/hibernate.cfg.h2.xml";
	public static final String HIBERNATE_CFG_XML_HSQLDB = "classpath*:/META-INF/ecp-orm/hibernate.cfg.hsqldb.xml";
	public static final String HIBERNATE_CFG_XML_INFORMIX = "classpath*:/META-INF/ecp-orm/hibernate.cfg.informix.xml";
	public static final String HIBERNATE_CFG_XML_MYSQL = "classpath*:/META-INF/ecp-orm/hibernate.cfg.mysql.xml";
	/**
	 * Like every entry here, this is a classpath*: pattern, so more than one resource can match it
	 * when several jars carry the same file.
	 */
	public static final String HIBERNATE_CFG_XML_ORACLE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.oracle.xml";
	public static final String HIBERNATE_CFG_XML_POINTBASE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.pointbase.xml";
	public static final String HIBERNATE_CFG_XML_POSTGRES = "classpath*:/META-INF/ecp-orm/hibernate.cfg.postgres.xml";
	public static final String HIBERNATE_CFG_XML_SAPDB = "classpath*:/META-INF/ecp-orm/hibernate.cfg.sapdb.xml";
	public static final String HIBERNATE_CFG_XML_SOLID = "classpath*:/META-INF/ecp-orm/hibernate.cfg.solid.xml";
	public static final String HIBERNATE_CFG_XML_SQLSERVER = "classpath*:/META-INF/ecp-orm/hibernate.cfg.sqlserver.xml";
	public static final String HIBERNATE_CFG_XML_SYBASE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.sybase.xml";
	public static final String HIBERNATE_CFG_XML_GBASE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.gbase.xml";
	public static final String HIBERNATE_CFG_XML_KINGBASE = "classpath*:/META-INF/ecp-orm/hibernate.cfg.kingbase.xml";
	public static final String HIBERNATE_CFG_XML_DM = "classpath*:/META-INF/ecp-orm/hibernate.cfg.dm.xml";
	/**
	 * This is the last Hibernate config entry; its suffix matches the oscar schema, data and
	 * profile entries.
	 */
	public static final String HIBERNATE_CFG_XML_OSCAR = "classpath*:/META-INF/ecp-orm/hibernate.cfg.oscar.xml";
	
	/**
	 * 实体加载监测获取耗时的时间阈值,实际获取耗时超过阈值，才计算
	 */
	public static final int COST_THRESHOLD = Integer.parseInt(ServerProps.getProperty("necp.entityload.monitor.threshold",
						"150"));

	/**
	 * 动态属性标示
	 */
	public static final String PROPERTIES_DYNAMIC_FLAG = "dynamicProperties";
	
		
}
