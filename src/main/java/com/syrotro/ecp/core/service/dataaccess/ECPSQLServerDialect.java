/*
 * Extends Hibernate's SQL Server 2008 dialect with extra JDBC-to-DDL column names and
 * JDBC-to-Hibernate type mappings used when reading result metadata.
 */
package com.syrotro.ecp.core.service.dataaccess;

import java.sql.Types;

import org.hibernate.dialect.SQLServer2008Dialect;
import org.hibernate.type.StandardBasicTypes;

public class ECPSQLServerDialect extends SQLServer2008Dialect {

	
	private static final int NVARCHAR_MAX_LENGTH = 4000;
	public ECPSQLServerDialect() {
		super();
		// registerColumnType sets the DDL type name Hibernate emits for each JDBC type code.
		registerColumnType(Types.BINARY, "binary");
		registerColumnType(Types.CHAR, "char");
		registerColumnType(Types.DECIMAL, "decimal");
		registerColumnType( Types.TINYINT, "tinyint" );
		
		registerColumnType( Types.NCHAR, "nchar" );
		
		// Timestamp columns get the DDL type datetime2. Reads of TIMESTAMP still map to Hibernate's
		// timestamp type below.
		registerColumnType( Types.TIMESTAMP, "datetime2" );
		
		// Maps JDBC codes seen in results to Hibernate types; CHAR, NCHAR and LONGNVARCHAR all
		// read as strings, and TINYINT reads as an integer.
		registerHibernateType( Types.BINARY, StandardBasicTypes.BINARY.getName() );
		registerHibernateType( Types.CHAR, StandardBasicTypes.STRING.getName() );
		
		registerHibernateType( Types.DECIMAL, StandardBasicTypes.BIG_DECIMAL.getName() );
		registerHibernateType( Types.TINYINT, StandardBasicTypes.INTEGER.getName() );
		
		registerHibernateType( Types.NCHAR, StandardBasicTypes.STRING.getName() );
		registerHibernateType( Types.LONGNVARCHAR, StandardBasicTypes.STRING.getName() );

		registerHibernateType(Types.DATE, StandardBasicTypes.DATE.getName());
				
		registerHibernateType(Types.TIME, StandardBasicTypes.TIME.getName());
		registerHibernateType( Types.TIMESTAMP, StandardBasicTypes.TIMESTAMP.getName() );
		// NVARCHAR is registered twice: once for lengths up to 4000, the nvarchar(n) limit, and
		// once as the default for any other length, both as string.
		registerHibernateType( Types.NVARCHAR, NVARCHAR_MAX_LENGTH, StandardBasicTypes.STRING.getName() );
		registerHibernateType( Types.NVARCHAR, StandardBasicTypes.STRING.getName() );
	}
}
