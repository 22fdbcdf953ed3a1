package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.distribution.EventMessage;

/**
 * JMS cache replication. Holds the message type that {@link JMSCacheReplicatorThreadPool} queues
 * for asynchronous sending (ehcache-jmsreplication's own AsyncJMSEventMessage is protected).
 */
public final class JMSCacheReplicator {

	private JMSCacheReplicator() {
	}

	/**
	 * A replication message waiting to be sent to the peers of its cache.
	 */
	public static final class AsyncJMSEventMessage {

		private final Ehcache cache;

		private final EventMessage message;

		public AsyncJMSEventMessage(Ehcache cache, EventMessage message) {
			this.cache = cache;
			this.message = message;
		}

		public Ehcache getCache() {
			return cache;
		}

		public EventMessage getMessage() {
			return message;
		}
	}
}
