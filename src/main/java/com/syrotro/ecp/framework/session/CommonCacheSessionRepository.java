/*
 * Keeps HTTP sessions whose attributes live in a Spring Cache entry keyed by session id, with a
 * bounded in-process map of session objects in front of it. createSession builds a session and
 * notifies listeners, and save registers it locally. getSession treats the cache as authoritative
 * and rebuilds a local object when only the cache knows the id. delete drops both copies and
 * notifies listeners, which are looked up through ClassUtil.findObjectByInterface on each create
 * and delete.
 */
package com.syrotro.ecp.framework.session;

import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

public class CommonCacheSessionRepository implements CommonSessionRepository<CommonHttpSession> {

	private Integer maxInactiveIntervalInSeconds = CommonSessionRepository.MAX_INACTIVE_INTERVAL_SECONDS;

	private String cacheName = CommonSessionRepository.SESSIONS_NAME;
	
	private CacheManager cacheManager = null;
	/**
	 * Access-ordered map that drops its least recently used entry once it holds more than
	 * SESSIONS_SIZE sessions; a dropped session still exists in the cache, so getSession rebuilds
	 * it on the next request.
	 */
	private Map<String, CommonHttpSession> sessions = Collections.synchronizedMap(new LinkedLRUHashMap<String, CommonHttpSession>());
	
	public CommonCacheSessionRepository(CacheManager cacheManager, String cacheName, Integer maxInactiveIntervalInSeconds) {
		this.cacheManager = cacheManager;
		this.cacheName = cacheName;
		this.maxInactiveIntervalInSeconds = maxInactiveIntervalInSeconds;
	}
	
	@Override
	public CommonHttpSession createSession() {
		Cache cache = getCacheManager().getCache(cacheName);
		// The id comes from TokenHolder when a token is set, otherwise from a random UUID; the
		// session reaches the local map only when save is called.
		CommonHttpSession session = new CommonHttpSession(cache);
		session.setMaxInactiveIntervalInSeconds(maxInactiveIntervalInSeconds);
		List<SessionListener> list = ClassUtil.findObjectByInterface(SessionListener.class);
		if (list != null) {
			for (SessionListener listener : list) {
				listener.sessionCreated(session);
			}
		}
		return session;
	}

	@Override
	public void save(CommonHttpSession session) {
		this.sessions.put(session.getId(), session);		
	}

	@Override
	public CommonHttpSession getSession(String id) {
		CommonHttpSession session = this.sessions.get(id);
		Cache cache = getCacheManager().getCache(cacheName);
		Cache.ValueWrapper attrs = cache.get(id);
		if(attrs == null) {
			// ended on another instance: the local copy is gone too
			this.sessions.remove(id);
			return null;
		}
		if(session == null) {
			// Setting the token first makes the constructor adopt this id rather than another
			// token.
			TokenHolder.INSTANCE.setToken(id);
			session = new CommonHttpSession(id, cache);
			// The constructor has just reset the cache entry to "{}", so the attributes read above
			// must be put back here.
			cache.put(id, attrs.get());
			this.sessions.put(id, session);
		}
		// An expired session is deleted, which evicts its cache entry and fires sessionDestroyed.
		if(session.isExpired()) {
			this.delete(id);
			return null;
		}
		return session;
	}

	@Override
	public void delete(String id) {
		// Only sessions in the local map are evicted from the cache and reported; an id known only
		// to the cache is left untouched.
		CommonHttpSession session = this.sessions.remove(id);
		if (session != null) {
			session.removeSession(id);
			List<SessionListener> list = ClassUtil.findObjectByInterface(SessionListener.class);
			if (list != null) {
				for (SessionListener listener : list) {
					listener.sessionDestroyed(session);
				}
			}
		}
	}

	public CacheManager getCacheManager() {
		return cacheManager;
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}
}
