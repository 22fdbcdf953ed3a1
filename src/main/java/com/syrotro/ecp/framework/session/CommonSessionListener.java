/*
 * Logs at info level the id of each session it is told was created or destroyed, checking the
 * level first so the message is built only when info logging is on.
 */
package com.syrotro.ecp.framework.session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.session.Session;

public class CommonSessionListener implements SessionListener {
	private static final Logger logger = LoggerFactory.getLogger(CommonSessionListener.class);
	@Override
	public void sessionCreated(Session session) {
		if(logger.isInfoEnabled()) {
			logger.info("sessionCreated sessionid is " + session.getId());
		}
		
	}

	@Override
	public void sessionDestroyed(Session session) {
		if(logger.isInfoEnabled()) {
			logger.info("sessionDestroyed sessionid is " + session.getId());
		}
	}

}
