package com.syrotro.ecp.service.tool;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Date helpers.
 */
public final class DateUtil implements IEcpToolLogic {

	private DateUtil() {
	}

	/** The current time of this server, with milliseconds. */
	public static Date getCurrentSystemTime() {
		return new Timestamp(System.currentTimeMillis());
	}
}
