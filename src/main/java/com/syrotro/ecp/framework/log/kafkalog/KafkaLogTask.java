/*
 * Runnable that the appender schedules to flush the shared log queue to the apm-log-app topic
 * through KafkaClient.output.
 */
package com.syrotro.ecp.framework.log.kafkalog;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaLogTask implements Runnable {
	private static final Logger logger = LoggerFactory.getLogger(KafkaLogTask.class);
	private static final String LOG_TOPIC = "apm-log-app";

	private LogQueue<LogModel> logQueue;
	private KafkaProducer<String, String> kafkaProducer;

	public KafkaLogTask(LogQueue<LogModel> logQueue, KafkaProducer<String, String> kafkaProducer) {
		this.logQueue = logQueue;
		this.kafkaProducer = kafkaProducer;
	}

	public void run() {
		// The producer is null when its creation failed in init; each run then logs an error and
		// returns.
		if (null == logQueue || null == kafkaProducer) {
			logger.error("队列或发送者为空，运行任务失败");
			return;
		}
		// Catching here keeps the fixed-delay schedule alive, because an exception that escapes
		// run cancels all later executions.
		try {
			KafkaClient.output(kafkaProducer, LOG_TOPIC, logQueue.getQueue());
		} catch (Exception e) {
			logger.error("日志推送到kafka失败", e);
		}
	}
}
