/*
 * Shared settings for session repositories, read from JVM system properties once when the
 * interface is initialized: the inactivity timeout (default 1800 seconds), the cap on locally held
 * sessions (default 8192) and the cache name (default "sessions").
 */
package com.syrotro.ecp.framework.session;

import org.springframework.session.Session;
import org.springframework.session.SessionRepository;

public interface CommonSessionRepository<S extends Session> extends SessionRepository<S> {
	public static final String SESSIONS_TIMEOUT_KEY = "session.timeout.seconds";
	public static final String SESSIONS_NAME_KEY = "session.name";
	public static final int DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS = 1800;
	/**
	 * A non-numeric property value makes Integer.parseInt throw during that initialization.
	 */
	public static final int MAX_INACTIVE_INTERVAL_SECONDS = System.getProperty(SESSIONS_TIMEOUT_KEY) == null ? DEFAULT_MAX_INACTIVE_INTERVAL_SECONDS : Integer.parseInt(System.getProperty(SESSIONS_TIMEOUT_KEY));
	
	public static final String SESSIONS_SIZE_KEY = "session.size";
	public static final int DEFAULT_SESSIONS_SIZE = 8192;
	public static final int SESSIONS_SIZE = System.getProperty(SESSIONS_SIZE_KEY) == null ? DEFAULT_SESSIONS_SIZE : Integer.parseInt(System.getProperty(SESSIONS_SIZE_KEY));
	
	public static final String DEFAULT_SESSIONS_NAME = "sessions";
	public static final String SESSIONS_NAME = System.getProperty(SESSIONS_NAME_KEY) == null ? DEFAULT_SESSIONS_NAME : System.getProperty(SESSIONS_NAME_KEY);
}
