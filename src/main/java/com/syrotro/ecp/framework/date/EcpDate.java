package com.syrotro.ecp.framework.date;

import java.util.Date;

/**
 * The platform date (com.syrotro.ecp.service.date.EcpDate) under the name the framework layer
 * uses.
 */
public class EcpDate extends com.syrotro.ecp.service.date.EcpDate {
	private static final long serialVersionUID = 1L;

	public EcpDate(Date date) {
		super(date);
	}
}
