/*
 * SQL descriptor for DECIMAL columns that binds with setBigDecimal and reads with getBigDecimal,
 * passing results through the given Java type descriptor. Before binding, each value is rebuilt as
 * a BigDecimal from its string form, so strings and other number types are accepted and an empty
 * string becomes 0. NumericTypeDescriptor reuses all of this and changes only the reported SQL
 * type.
 */
package com.syrotro.ecp.core.service.dataaccess.type;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.type.descriptor.ValueBinder;
import org.hibernate.type.descriptor.ValueExtractor;
import org.hibernate.type.descriptor.WrapperOptions;
import org.hibernate.type.descriptor.java.JavaTypeDescriptor;
import org.hibernate.type.descriptor.sql.BasicBinder;
import org.hibernate.type.descriptor.sql.BasicExtractor;
import org.hibernate.type.descriptor.sql.SqlTypeDescriptor;

@SuppressWarnings("serial")
public class DecimalTypeDescriptor implements SqlTypeDescriptor {

	public static final DecimalTypeDescriptor INSTANCE = new DecimalTypeDescriptor();

	@Override
	public int getSqlType() {
		return java.sql.Types.DECIMAL;
	}

	@Override
	public boolean canBeRemapped() {
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <X> ValueBinder<X> getBinder(JavaTypeDescriptor<X> javaTypeDescriptor) {
		return new BasicBinder<X>(javaTypeDescriptor, this) {
			@Override
			protected void doBind(PreparedStatement st, X value, int index, WrapperOptions options) throws SQLException {
				// getBigDecimal goes through toString, so "12.30" keeps scale 2 and Long 5 becomes
				// 5, while "abc" throws NumberFormatException. The BigDecimal is then handed to
				// unwrap as if it were X.
				st.setBigDecimal(index, javaTypeDescriptor.unwrap(getBigDecimal(value), BigDecimal.class, options));
			}

			@Override
			protected void doBind(CallableStatement st, X value, String name, WrapperOptions options) throws SQLException {
				st.setBigDecimal(name, javaTypeDescriptor.unwrap(getBigDecimal(value), BigDecimal.class, options));
			}

			// An empty string is bound as 0
			private X getBigDecimal(Object obj) {
				if("".equals(obj)) {
					return (X)new BigDecimal(0);
				}
				else {
					return (X)new BigDecimal(obj.toString());
				}
			}
		};
	}

	@Override
	public <X> ValueExtractor<X> getExtractor(JavaTypeDescriptor<X> javaTypeDescriptor) {
		return new BasicExtractor<X>( javaTypeDescriptor, this ) {
			@Override
			protected X doExtract(ResultSet rs, String name, WrapperOptions options) throws SQLException {
				// Per JDBC, getBigDecimal returns null for an SQL NULL column, and that null is
				// passed to wrap as is.
				return javaTypeDescriptor.wrap( rs.getBigDecimal( name ), options );
			}

			@Override
			protected X doExtract(CallableStatement statement, int index, WrapperOptions options) throws SQLException {
				return javaTypeDescriptor.wrap( statement.getBigDecimal( index ), options );
			}

			@Override
			protected X doExtract(CallableStatement statement, String name, WrapperOptions options) throws SQLException {
				return javaTypeDescriptor.wrap( statement.getBigDecimal( name ), options );
			}
		};
	}

}
