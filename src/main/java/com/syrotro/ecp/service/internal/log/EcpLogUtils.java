package com.syrotro.ecp.service.internal.log;

import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;

/**
 * Logging helpers for caught exceptions.
 */
public final class EcpLogUtils {

	private static final IEcpLog LOG = EcpLogFactory.getLog(EcpLogUtils.class);

	private EcpLogUtils() {
	}

	/**
	 * Writes the exception with its stack trace at error level.
	 */
	public static void handleAndLogException(Throwable e) {
		if (LOG.isErrorEnabled()) {
			LOG.error(e.getMessage(), e);
		}
	}
}
