/*
 * Builds the JNDI context that the JMS replication setup looks up, attaching the shared
 * ActiveMQTransportListener to each connection factory it creates. Binding names for a topic and a
 * queue connection factory, and for the topic and queue themselves, are read from the environment
 * table. Each name that is present gets one object bound under it, and the inherited ActiveMQ
 * helpers create those objects and the context.
 */
package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ActiveMQ JMS的JNDI初始上下文工厂,为创建的连接工厂注册传输层侦听器
 * 
 */
public class EhcacheMQInitialContextFactory extends
		ActiveMQInitialContextFactory {
	private static final Logger LOG = LoggerFactory
			.getLogger(EhcacheMQInitialContextFactory.class);

	@SuppressWarnings("unchecked")
	@Override
	public Context getInitialContext(Hashtable environment)
			throws NamingException {
		// Name-to-object bindings handed to createContext; if two environment keys give the same
		// name, the later put replaces the earlier object.
		Map<String, Object> data = new ConcurrentHashMap<String, Object>();

		final String topicFactoryBindingName = (String) environment
				.get("replicationTopicConnectionFactoryBindingName");
		final String queueFactoryBindingName = (String) environment
				.get("getQueueConnectionFactoryBindingName");
		try {
			if (topicFactoryBindingName != null) {
				final ActiveMQConnectionFactory connFactory = createConnectionFactory(
						topicFactoryBindingName, environment);
				// Registered before the factory is bound, so connections it later opens report
				// their broker state to the shared listener.
				connFactory.setTransportListener(ActiveMQTransportListener.INSTANCE);
				data.put(topicFactoryBindingName, connFactory);
			}
			if (queueFactoryBindingName != null) {
				final ActiveMQConnectionFactory connFactory = createConnectionFactory(
						queueFactoryBindingName, environment);
				connFactory.setTransportListener(ActiveMQTransportListener.INSTANCE);
				data.put(queueFactoryBindingName, connFactory);
			}
 
		} catch (URISyntaxException e) {
			if(LOG.isInfoEnabled()){
				LOG.info("缓存集群创建消息服务器连接失败！");
			}
			throw new NamingException(
					"Error initialisating ConnectionFactory with message "
							+ e.getMessage());
		}

		final String topicBindingName = (String) environment
				.get("replicationTopicBindingName");
		final String queueBindingName = (String) environment
				.get("getQueueBindingName");
		if (topicBindingName != null) {
			data.put(topicBindingName, createTopic(topicBindingName));
		}
		if (queueBindingName != null) {
			data.put(queueBindingName, createQueue(queueBindingName));
		}
		
		return createContext(environment, data);
	}

}
