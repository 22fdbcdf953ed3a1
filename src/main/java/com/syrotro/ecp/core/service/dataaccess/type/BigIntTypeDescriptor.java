/*
 * SQL descriptor for BIGINT columns that binds with setLong and reads with getLong, passing each
 * value through the given Java type descriptor. Before binding, the value is rebuilt as a Long
 * from its string form. This means numeric strings and other integer types are accepted, and an
 * empty string is bound as 0.
 */
package com.syrotro.ecp.core.service.dataaccess.type;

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
public class BigIntTypeDescriptor implements SqlTypeDescriptor {

	public static final BigIntTypeDescriptor INSTANCE = new BigIntTypeDescriptor();

	@Override
	public int getSqlType() {
		return java.sql.Types.BIGINT;
	}

	@Override
	public boolean canBeRemapped() {
		// True lets a dialect put another descriptor in place of this one for the same SQL type.
		return true;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <X> ValueBinder<X> getBinder(JavaTypeDescriptor<X> javaTypeDescriptor) {
		return new BasicBinder<X>(javaTypeDescriptor, this) {
			@Override
			protected void doBind(PreparedStatement st, X value, int index, WrapperOptions options) throws SQLException {
				// getValue parses String.valueOf(value) as a Long, so "42" becomes 42L and Integer
				// 7 becomes 7L, while "3.5" or "abc" throws NumberFormatException. The resulting
				// Long is handed to unwrap as if it were X, so the Java type descriptor has to
				// accept a Long there.
				value = getValue(value);
				st.setLong( index, javaTypeDescriptor.unwrap( value, Long.class, options ) );
			}

			@Override
			protected void doBind(CallableStatement st, X value, String name, WrapperOptions options) throws SQLException {
				value = getValue(value);
				st.setLong( name, javaTypeDescriptor.unwrap( value, Long.class, options ) );
			}

			// An empty string is bound as 0
			private X getValue(Object obj) {
				if("".equals(obj)) {
					return (X)new Long(0);
				}
				else {
					return (X)Long.valueOf(String.valueOf(obj));
				}
			}
		};
	}

	@Override
	public <X> ValueExtractor<X> getExtractor(JavaTypeDescriptor<X> javaTypeDescriptor) {
		return new BasicExtractor<X>( javaTypeDescriptor, this ) {
			@Override
			protected X doExtract(ResultSet rs, String name, WrapperOptions options) throws SQLException {
				// Per JDBC, getLong returns 0 for an SQL NULL column.
				return javaTypeDescriptor.wrap( rs.getLong( name ), options );
			}

			@Override
			protected X doExtract(CallableStatement statement, int index, WrapperOptions options) throws SQLException {
				return javaTypeDescriptor.wrap( statement.getLong( index ), options );
			}

			@Override
			protected X doExtract(CallableStatement statement, String name, WrapperOptions options) throws SQLException {
				return javaTypeDescriptor.wrap( statement.getLong( name ), options );
			}
		};
	}

}
