/*
 * A Spring Session ExpiringSession whose attributes are kept as one JSON object string in a Spring
 * Cache under the session id. Each read fetches and parses that entry through
 * getSessionAttributes, and each write changes the parsed map and puts the whole object back as
 * JSON. Non-simple values are stored as JSON tagged with a "jcls" class name, which getAttribute
 * uses to rebuild them. Last-access times are persisted only after more than ten seconds of
 * progress, and expiry compares that time with the stored maximum inactive interval.
 */
package com.syrotro.ecp.framework.session;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ClassUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.LogFactory;
import org.springframework.cache.Cache;
import org.springframework.session.ExpiringSession;
import org.springframework.session.Session;

/**
 * <pre>
 *  Desc   ： session 处理
 * </pre>
 */
public final class CommonHttpSession implements ExpiringSession, Serializable {

	private static final long serialVersionUID = -3588920288498887316L;

	private ObjectMapper objectMapper = new ObjectMapper();

	/* 会话ID */
	private String id;

	/* 创建时间 */
	private long creationTime = System.currentTimeMillis();

	/* 最后一次访问时间 */
	private long lastAccessedTime = creationTime;

	/* 最大不活跃间隔 */
	private int maxInactiveInterval = CommonSessionRepository.MAX_INACTIVE_INTERVAL_SECONDS;

	/* session缓存属性 */
	private Cache sessionAttrs = null;

	/* 最后一次访问的key */
	private final static String LASTACCESSEDTIME_KEY = "lastAccessedTime";

	/* 最大不活跃间隔*/
	private final static String MAXINACTIVEINTERVAL_KEY = "maxInactiveInterval";
	private final static String SPRING_SECURITY_CONTEXT = "SPRING_SECURITY_CONTEXT";
	private final static String SPRING_SECURITY_SAVED_REQUEST = "SPRING_SECURITY_SAVED_REQUEST";

	private final static String FASTJSON_JCLS = "jcls";

	private final static String SPRING_SECURITY_PRINCIPAL = "principal";
	private final static String SPRING_SECURITY_CREDENTIALS = "credentials";

	/**
	 * 10 * 10 * 100 = 10000 ms, so a new last-access time reaches the cache only when it is more
	 * than ten seconds after the stored one.
	 */
	private final static Long ALLOWED_UPDATE_INTERVAL_MILLIS = 10 * 10 * 100L;
	/**
	 * Shared by all sessions, and SimpleDateFormat is not thread-safe, so every parse is wrapped
	 * in synchronized (DATEFORMAT).
	 */
	private final static SimpleDateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");

	public CommonHttpSession(Cache cache) {
		this(UUID.randomUUID().toString(), cache);
	}

	/**
	 * A non-blank TokenHolder token wins over newId; otherwise newId becomes the token. The entry
	 * is then reset to "{}", which discards any attributes already stored under that id.
	 */
	public CommonHttpSession(String newId, Cache newCache) {
		String token = TokenHolder.INSTANCE.getToken();
		if (token != null && token.trim().length() > 0) {
			id = token;
		} else {
			TokenHolder.INSTANCE.setToken(newId);
			id = newId;
		}

		sessionAttrs = newCache;
		this.sessionAttrs.put(id, "{}");
	}

	public void setLastAccessedTime(long newLastAccessedTime) {
		putSessionAttributes(LASTACCESSEDTIME_KEY, newLastAccessedTime);
	}

	@Override
	public long getCreationTime() {
		return creationTime;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		// The stored value is either a number or a formatted date string; a missing or blank value
		// is replaced by creationTime, and a parsed string is written back as a number.
		Object time = getSessionAttributes().get(LASTACCESSEDTIME_KEY);
		if (time != null) {
			if (time instanceof String) {
				if ("".equals(time.toString().trim())) {
					this.setLastAccessedTime(creationTime);
					return creationTime;
				}
				// The trailing "Z" becomes " UTC" so that the pattern's space-separated zone field
				// can parse it.
				String date = time.toString().replace("Z", " UTC");
				Date newDate = null;
				try {
					synchronized (DATEFORMAT) {
						newDate = DATEFORMAT.parse(date);
					}
				} catch (ParseException e) {
					LogFactory.getLog(this.getClass()).error("获取最后访问时间错误，时间为 " + time, e);
				}
				long lastAccessTime = newDate.getTime();
				this.setLastAccessedTime(lastAccessTime);
				return lastAccessTime;
			} else {
				return (Long) time;
			}
		} else {
			this.setLastAccessedTime(creationTime);
			return creationTime;
		}
	}

	@Override
	public void setMaxInactiveIntervalInSeconds(int interval) {
		putSessionAttributes(MAXINACTIVEINTERVAL_KEY, interval);
	}

	@Override
	public int getMaxInactiveIntervalInSeconds() {
		// When no interval is stored yet, the field's current value is stored and returned.
		Object time = getSessionAttributes().get(MAXINACTIVEINTERVAL_KEY);
		if (time != null) {
			return (Integer) time;
		} else {
			this.setMaxInactiveIntervalInSeconds(maxInactiveInterval);
			return maxInactiveInterval;
		}
	}

	@Override
	public boolean isExpired() {
		return isExpired(System.currentTimeMillis());
	}

	boolean isExpired(long now) {
		maxInactiveInterval = this.getMaxInactiveIntervalInSeconds();
		if (maxInactiveInterval < 0) {
			return false;
		}
		this.lastAccessedTime = getLastAccessedTime();
		// The session expires once the whole interval has passed: with an interval of 1800 and a
		// last access at 5,000 ms, it counts as expired from now = 1,805,000 ms on.
		return now - TimeUnit.SECONDS.toMillis(maxInactiveInterval) >= lastAccessedTime;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAttribute(String attributeName) {
		Object value = getSessionAttributes().get(attributeName);
		// Saved requests are never returned, because putSessionAttributes removes them. Any other
		// string containing "jcls": is decoded back into the class named there.
		if (SPRING_SECURITY_CONTEXT.equals(attributeName) && value != null) {
			// the security context is returned as stored
		} else if (SPRING_SECURITY_SAVED_REQUEST.equals(attributeName) && value != null) {
			value = null;
		} else {
			value = getSessionAttributes().get(attributeName);
			if (value != null) {
				String json = value.toString();
				String jcls = "\"" + FASTJSON_JCLS + "\":";
				// This cheap substring test lets ordinary values skip JSON parsing; the parsed
				// object must still hold a jcls key.
				if (json.indexOf(jcls) != -1) {
					JSONObject jsonObject = JSONObject.parseObject(json);
					if (jsonObject.containsKey(FASTJSON_JCLS)) {
						String className = jsonObject.getString(FASTJSON_JCLS);
						Class<?> clazz = ClassUtil.getClass(className);
						String jsonString = jsonObject.toJSONString();
						value = JSONObject.parseObject(jsonString, clazz);
					}
				}
			}
		}
		return (T) value;

	}

	@Override
	public Set<String> getAttributeNames() {
		// The names include the internal lastAccessedTime and maxInactiveInterval keys, since
		// these are stored as attributes.
		return getSessionAttributes().keySet();
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		putSessionAttributes(attributeName, attributeValue);
	}

	@Override
	public void removeAttribute(String attributeName) {
		Map<String, Object> attrs = getSessionAttributes();
		if (attrs.remove(attributeName) != null) {
			sessionAttrs.put(id, JSONObject.toJSONString(attrs));
		}
	}

	/**
	 * This changes only the key used for later reads and writes; the entry under the old id stays
	 * in the cache.
	 */
	public void setId(String newId) {
		this.id = newId;
	}

	/**
	 * 重写equals()方法.
	 * 
	 * @param obj
	 * @return
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality and hash depend only on the id, so any Session implementation with the same id
		// compares equal.
		return obj instanceof Session && id.equals(((Session) obj).getId());
	}

	/**
	 * 重写hashCode()方法.
	 * 
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * 按key设置value的方法
	 * 
	 * @param attributeName
	 * @param attributeValue
	 */
	private void putSessionAttributes(String attributeName, Object attributeValue) {
		// A null value removes the attribute, and a value equal to the stored one causes no cache
		// write.
		if (attributeValue == null) {
			this.removeAttribute(attributeName);
			return;
		}

		Map<String, Object> attrs = getSessionAttributes();
		Object attrValue = attrs.get(attributeName);
		if (attrs.containsKey(attributeName) && attributeValue.equals(attrValue)) {
			return;
		} else {
			// The last-access time takes the throttled path only once a previous value exists; the
			// first write goes through the general path.
			if (LASTACCESSEDTIME_KEY.equals(attributeName) && attrValue != null) {
				putLastAccessTime(attrValue, attributeValue, attrs);
			} else {
				if (SPRING_SECURITY_CONTEXT.equals(attributeName)) {
					// the spring security context is not written into the session attributes
				} else if (SPRING_SECURITY_SAVED_REQUEST.equals(attributeName)) {
					attrs.remove(attributeName);
				} else {
					putClazzAttributeValue(attributeName, attributeValue, attrs);
				}

				String jsonString = JSONObject.toJSONString(attrs);
				sessionAttrs.put(id, jsonString);
			}
		}
	}

	private void putClazzAttributeValue(String attributeName, Object attributeValue, Map<String, Object> attrs) {
		Class<?> clazz = attributeValue.getClass();
		// Types accepted by ClassUtil.isBaseClass are stored as they are and exceptions are
		// dropped. Any other object becomes a JSON object string carrying its class name under
		// "jcls".
		if (ClassUtil.isBaseClass(clazz)) {
			attrs.put(attributeName, attributeValue);
		} else {
			if (attributeValue instanceof RuntimeException || attributeValue instanceof Exception) {
				attrs.remove(attributeName);
			} else {
				String json = JSONObject.toJSONString(attributeValue);
				JSONObject jsonObject = JSONObject.parseObject(json);
				jsonObject.put(FASTJSON_JCLS, clazz.getName());
				attrs.put(attributeName, jsonObject.toJSONString());
			}
		}
	}

	private void putLastAccessTime(Object attrValue, Object attributeValue, Map<String, Object> attrs) {
		Long value = null;
		if (attrValue instanceof String) {
			String date = attrValue.toString().replace("Z", " UTC");
			Date newDate = null;
			try {
				synchronized (DATEFORMAT) {
					newDate = DATEFORMAT.parse(date);
				}
			} catch (ParseException e) {
				LogFactory.getLog(this.getClass()).error("获取最后访问时间错误，时间为 " + attrValue, e);
			}
			value = newDate.getTime();
		} else {
			value = Long.parseLong(attrValue.toString());
		}
		// The map always takes the new time, but the cache is written only when the gap exceeds
		// the allowed interval: from a stored 1,000,000, the time 1,008,000 is not written and
		// 1,012,000 is.
		long accessedTime = Long.parseLong(attributeValue.toString());
		attrs.put(LASTACCESSEDTIME_KEY, attributeValue);

		if (accessedTime - value > ALLOWED_UPDATE_INTERVAL_MILLIS) {
			String jsonString = JSONObject.toJSONString(attrs);
			sessionAttrs.put(id, jsonString);
		}
	}

	/**
	 * Evicts the entry for the given id, which need not be this session's own id.
	 */
	public void removeSession(String sessionId) {
		sessionAttrs.evict(sessionId);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getSessionAttributes() {
		// A missing, null or blank entry yields an empty map; a stored Map is returned as it is,
		// and anything else is parsed as a JSON object.
		Cache.ValueWrapper wrapper = sessionAttrs.get(id);
		if (wrapper != null) {
			Object value = wrapper.get();
			if (value == null || value.toString().trim().length() == 0) {
				return new ConcurrentHashMap<String, Object>();
			}
			if (value instanceof Map) {
				return (Map<String, Object>) value;
			} else {
				JSONObject jsonObject = JSONObject.parseObject(value.toString());
				return jsonObject;
			}
		} else {
			return new ConcurrentHashMap<String, Object>();
		}
	}
}
