package com.syrotro.ecp.test.session;

import com.syrotro.ecp.framework.session.SessionListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.session.Session;

/**
 * Test-only SessionListener (listed in the test META-INF/services file): records the ids of the
 * sessions created and destroyed.
 */
public class RecordingSessionListener implements SessionListener {

	static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	@Override
	public void sessionCreated(Session session) {
		EVENTS.add("created:" + session.getId());
	}

	@Override
	public void sessionDestroyed(Session session) {
		EVENTS.add("destroyed:" + session.getId());
	}
}
