/*
 * Lazily creates one RedisService and returns that same instance on every call, using
 * double-checked locking on a volatile field.
 */
package com.syrotro.ecp.actuator.util;

import com.syrotro.ecp.service.cache.IRedisService;
import com.syrotro.ecp.service.cache.impl.redis.RedisService;

public abstract class ActuatorTestObjectFactory {

	private static volatile IRedisService redisInstance = null;

	private ActuatorTestObjectFactory() {

	}

	public static IRedisService createRedisService() {
		if (null == redisInstance) {
			synchronized (ActuatorTestObjectFactory.class) {
				// Checked again under the lock so two threads that both saw null cannot each
				// create an instance.
				if (null == redisInstance) {
					redisInstance = new RedisService();
				}
			}
		}
		return redisInstance;

	}
}
