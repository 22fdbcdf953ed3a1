package com.syrotro.ecp.service.executor;

import java.io.Serializable;

/**
 * A request (or answer) handed to a service handler.
 */
public interface ServiceMessage extends Serializable {

	/** Higher values are served first when requests wait in a priority queue. */
	int getPriority();
}
