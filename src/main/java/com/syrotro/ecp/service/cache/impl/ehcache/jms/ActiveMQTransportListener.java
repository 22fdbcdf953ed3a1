/*
 * Tracks whether the ActiveMQ broker connection is up. One shared instance is attached to
 * connection factories; it turns its flag on when the broker's BrokerInfo command arrives and off
 * on an IO exception or interruption, and exposes the flag through isAlive.
 */
package com.syrotro.ecp.service.cache.impl.ehcache.jms;

import java.io.IOException;

import org.apache.activemq.command.BrokerInfo;
import org.apache.activemq.transport.TransportListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link ActiveMQ JMS}实现的传输层侦听器
 * 
 */

public final class ActiveMQTransportListener implements TransportListener {

	public final static ActiveMQTransportListener INSTANCE = new ActiveMQTransportListener();
	private static final Logger LOG = LoggerFactory
	.getLogger(ActiveMQTransportListener.class);
	/**
	 * volatile so isAlive callers on other threads see updates without taking the lock.
	 */
	private volatile boolean isAlive=false;
	
	private ActiveMQTransportListener() {
	}

	public boolean isAlive() {
		return isAlive;
	}
	
	@Override
	public void onCommand(Object command) {
		if(command instanceof BrokerInfo){
			if(LOG.isInfoEnabled()){
				LOG.info("消息服务器连接成功！");
			}
			synchronized(INSTANCE){
				isAlive=true;
			}
		}
	}

	@Override
	public void onException(IOException error) {
		if(LOG.isInfoEnabled()){
			LOG.info("消息服务器连接IO异常！");
		}
		synchronized(INSTANCE){
			isAlive=false;
		}
	}

	@Override
	public void transportInterupted() {
		if(LOG.isInfoEnabled()){
			LOG.info("消息服务器连接异常！");
		}
		synchronized(INSTANCE){
			isAlive=false;
		}
	}

	@Override
	public void transportResumed() {
		if(LOG.isInfoEnabled()){
			LOG.info("消息服务器重新恢复连接！");
		}
	}

}
