/*
 * Builds the Kafka producer used for log shipping and drains the log queue into it. createProducer
 * is called once from KafkaAppender.init. output runs on the scheduled task thread: it tests each
 * queued LogModel's layout text against an optional regex and sends the rest as keyless JSON
 * strings to the given topic.
 */
package com.syrotro.ecp.framework.log.kafkalog;

import com.alibaba.fastjson.JSON;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KafkaClient {
	private static final Logger logger = LoggerFactory.getLogger(KafkaClient.class);

	private KafkaClient() {
	}

	public static KafkaProducer<String, String> createProducer(String connectString) throws Exception {
		Properties properties = new Properties();
		properties.put("bootstrap.servers", connectString);
		// With acks 0 and retries 0, sends do not wait for broker acknowledgement and a failed
		// send is not retried. Batches of up to 16384 bytes wait at most 1 ms, within a 32 MiB
		// buffer.
		properties.put("acks", "0");
		properties.put("retries", 0);
		properties.put("batch.size", 16384);
		properties.put("linger.ms", 1);
		properties.put("buffer.memory", 33554432);
		properties.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		properties.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
		return new KafkaProducer<String, String>(properties);  
	}

	public static void output(Object producer, String topic, LinkedBlockingQueue<LogModel> queue) throws Exception {
		@SuppressWarnings("unchecked")
		KafkaProducer<String, String> kafkaProducer = (KafkaProducer<String, String>) producer;
		LogModel logModel = null;
		// Read once per call, so a changed log.filter.regex takes effect on the next run.
		String regex = ServerProps.getProperty(KafkaLogConst.LOG_FILTER_REGEX);
		// Loops until the queue is empty, so events added while draining go out in the same run.
		// take does not block here because the queue was just seen non-empty and nothing else in
		// this code removes from it.
		while (!queue.isEmpty()) {
			logModel = queue.take();
			if (!StringUtils.isBlank(regex)) {// 配置了过滤正则时，只发送格式化消息匹配的日志
				String layoutMessage = logModel.getLayoutMessage();
				if (!StringUtils.isBlank(layoutMessage)) {
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(layoutMessage);
					// matches needs the whole layout text to match, so the regex ERROR alone
					// matches only text that is exactly ERROR. Records with blank layout text skip
					// the filter and are sent.
					if (!matcher.matches()) {
						continue;
					}
				}
			}
			// The send is asynchronous, and failures reported to the callback are only logged.
			kafkaProducer.send(new ProducerRecord<String, String>(topic, JSON.toJSONString(logModel)), new Callback() {
				public void onCompletion(RecordMetadata metadata, Exception exception) {
					if (exception != null) {
						logger.error("发送kafka日志消息失败" + exception.getMessage(), exception);
					}
				}
			});
		}
	}

	public static void close(Object producer) {
		@SuppressWarnings("unchecked")
		KafkaProducer<String, String> kafkaProducer = (KafkaProducer<String, String>) producer;
		kafkaProducer.close();
	}
}
