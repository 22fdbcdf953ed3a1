/*
 * Callback run against a data context, returning any result object.
 */
package com.syrotro.ecp.core.framework.service;

import com.syrotro.ecp.core.framework.context.IEcpDataContext;

public interface IEcpServiceCallback {
	Object execute(IEcpDataContext context);
}
