package com.syrotro.ecp.service.log;

import com.syrotro.ecp.service.internal.log.EcpLogImpl;

/**
 * Hands out platform loggers that write to SLF4J under the given class's name.
 */
public final class EcpLogFactory {

	private EcpLogFactory() {
	}

	public static IEcpLog getLog(Class<?> cls) {
		return new EcpLogImpl(cls);
	}
}
