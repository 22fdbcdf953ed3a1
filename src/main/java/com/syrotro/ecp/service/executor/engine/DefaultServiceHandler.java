package com.syrotro.ecp.service.executor.engine;

import com.syrotro.ecp.service.executor.ServiceMessage;

/**
 * Serves one service message. The default answers with the request itself; handlers of real
 * services override service.
 */
public class DefaultServiceHandler {

	public ServiceMessage service(ServiceMessage request) throws Exception {
		return request;
	}
}
