/*
 * Callbacks that the repository fires after creating a session and when deleting one.
 */
package com.syrotro.ecp.framework.session;

import org.springframework.session.Session;

public interface SessionListener {
	public void sessionCreated(Session session);

	public void sessionDestroyed(Session session);
}
