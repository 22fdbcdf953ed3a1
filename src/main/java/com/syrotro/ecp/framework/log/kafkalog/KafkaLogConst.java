/*
 * Property keys and defaults for Kafka log shipping. The server list default applies when the
 * system property is unset, and the queue default when the size setting is missing or invalid.
 */
package com.syrotro.ecp.framework.log.kafkalog;

public class KafkaLogConst {

	public static final String LOG_KAFKA_SERVER = "log.kafka.server";
	public static final String LOG_FILTER_REGEX = "log.filter.regex";
	public static final String LOG_MAX_QUEUE_SIZE = "log.max.queue.size";
	public static final String LOG_CODE = "log.code";
	public static final String DEFAULT_KAFKA_SERVER = "10.51.150.41:9093,10.51.150.42:9091,10.51.150.42:9092";
	public static final Integer DEFAULT_LOG_MAX_QUEUE_SIZE = 50000;
}
