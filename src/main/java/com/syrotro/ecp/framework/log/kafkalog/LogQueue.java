package com.syrotro.ecp.framework.log.kafkalog;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Size-limited wrapper over an unbounded LinkedBlockingQueue. Producers add through the checks
 * here, which drop new items once the size reaches queueMaxSize, while the consumer takes directly
 * from getQueue. Items already queued are never evicted to make room.
 */
public class LogQueue<T> {
	private static final Logger logger = LoggerFactory.getLogger(LogQueue.class);

	private int queueMaxSize;

	private LinkedBlockingQueue<T> queue;

	public LogQueue(int queueMaxSize) {
		this.queueMaxSize = queueMaxSize;
		this.queue = new LinkedBlockingQueue<T>();
	}

	public void add(T content) {
		if (null == content) {
			if (logger.isDebugEnabled()) {
				logger.debug("添加的日志为空，禁止添加");
			}
			return;
		}
		int size = queue.size();
		// For example, with the default limit of 50000, the item that would be the 50001st is
		// dropped.
		if (size >= queueMaxSize) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前队列已满[" + size + "]，禁止添加");
			}
			return;
		}
		queue.add(content);
	}

	public void add(Collection<T> collection) {
		if (CollectionUtils.isEmpty(collection)) {
			if (logger.isDebugEnabled()) {
				logger.debug("添加的日志为空，禁止添加");
			}
			return;
		}
		int size = queue.size();
		if (size >= queueMaxSize) {
			if (logger.isDebugEnabled()) {
				logger.debug("当前队列已满[" + size + "]，禁止添加");
			}
			return;
		}
		// Adds items until the limit is reached and drops the rest; e.g. limit 5, size 3 and four
		// items add two.
		for (T item : collection) {
			if (queue.size() >= queueMaxSize) {
				break;
			}
			queue.add(item);
		}
	}

	public int getQueueMaxSize() {
		return queueMaxSize;
	}

	public void setQueueMaxSize(int queueMaxSize) {
		this.queueMaxSize = queueMaxSize;
	}

	public LinkedBlockingQueue<T> getQueue() {
		return queue;
	}

	/**
	 * Replacing the queue leaves any consumer that already holds the old one draining it.
	 */
	public void setQueue(LinkedBlockingQueue<T> queue) {
		this.queue = queue;
	}
}
