/*
 * Hooks session end so CacheUtil.removeCM drops the cached entries keyed by that session's id;
 * session creation needs no work.
 */
package com.syrotro.ecp.security.listener;

import com.syrotro.ecp.framework.session.SessionListener;
import com.syrotro.ecp.security.util.CacheUtil;

import org.springframework.session.Session;

public class SecuritySessionListener implements SessionListener {

	@Override
	public void sessionCreated(Session session) {
	}

	@Override
	public void sessionDestroyed(Session session) {
		// 清理缓存的CM
		CacheUtil.removeCM(session.getId());
	}

}
