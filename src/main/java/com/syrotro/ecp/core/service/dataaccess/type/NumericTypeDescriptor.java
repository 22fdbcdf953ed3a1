/*
 * Same binding and extraction as DecimalTypeDescriptor, reported as NUMERIC; BigDecimalType builds
 * on it.
 */
package com.syrotro.ecp.core.service.dataaccess.type;

@SuppressWarnings("serial")
public class NumericTypeDescriptor extends DecimalTypeDescriptor {

	public static final NumericTypeDescriptor INSTANCE = new NumericTypeDescriptor();

	@Override
	public int getSqlType() {
		return java.sql.Types.NUMERIC;
	}

}
