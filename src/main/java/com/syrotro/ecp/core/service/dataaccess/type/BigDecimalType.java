/*
 * Hibernate basic type for BigDecimal that binds through NumericTypeDescriptor and is registered
 * under its Java type with the name "big_decimal". Its equality ignores scale and also accepts
 * values that are not BigDecimal.
 */
package com.syrotro.ecp.core.service.dataaccess.type;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.type.SingleColumnType;
import org.hibernate.type.descriptor.java.BigDecimalTypeDescriptor;

public class BigDecimalType extends AbstractStandardBasicType<BigDecimal>
		implements SingleColumnType<BigDecimal> {
	
	public static final BigDecimalType INSTANCE = new BigDecimalType();
	
	public BigDecimalType() {
		super(NumericTypeDescriptor.INSTANCE,
				BigDecimalTypeDescriptor.INSTANCE);
	}

	@Override
	public boolean isEqual(Object x, Object y) {
		// compareTo ignores scale, so 1.0 and 1.00 count as equal, unlike BigDecimal.equals.
		if((x instanceof BigDecimal) && (y instanceof BigDecimal)){
			return x == y
					|| (x != null
					&& y != null
					&& (((BigDecimal) x).compareTo((BigDecimal) y) == 0));
		}
		else {
			// Other values go through getBigDecimal, where "" counts as 0. So "" equals zero and
			// "2.50" equals 2.5, while text that is not a number throws NumberFormatException.
			return x == y
					|| (x != null
					&& y != null
					&& (getBigDecimal(x).compareTo(getBigDecimal(y)) == 0));
		}
	}
	
	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, boolean[] settable, SessionImplementor session) throws HibernateException, SQLException {
		// Only the first flag is checked because this type maps one column.
		if ( settable[0] ) {
			nullSafeSet( st, value, index, session );
		}
	}

	@Override
	protected boolean registerUnderJavaType() {
		return true;
	}

	@Override
	public String getName() {
		return "big_decimal";
	}

	@Override
	public int sqlType() {
		return getSqlTypeDescriptor().getSqlType();
	}
	
	private BigDecimal getBigDecimal(Object obj) {
		if("".equals(obj)) {
			return new BigDecimal(0);
		}
		else {
			return new BigDecimal(obj.toString());
		}
	}

}
