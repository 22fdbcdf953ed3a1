/*
 * Oracle 10g Hibernate dialect that also maps the JDBC CHAR and NVARCHAR types to Hibernate's
 * string type.
 */
package com.syrotro.ecp.framework.jpa;

import java.sql.Types;

import org.hibernate.dialect.Oracle10gDialect;
import org.hibernate.type.StringType;

/**
 * @ClassName: CommonOracleDialect 
 * @Description: 通用Oracle方言
 */
public class CommonOracleDialect extends Oracle10gDialect {
	
	public CommonOracleDialect() {
		super();
		registerHibernateType(Types.CHAR, StringType.class.getName());
		registerHibernateType(Types.NVARCHAR, StringType.class.getName());
	}
}
