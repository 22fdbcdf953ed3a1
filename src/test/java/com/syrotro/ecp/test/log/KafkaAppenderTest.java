/*
 * Checks that a warning logged through the platform logger reaches Kafka as JSON carrying the log
 * code, level, caller class and line, full message and server port. It also checks that a long
 * message gets a 100-character summary. The class starts the test program and the shared embedded
 * broker once. The test then sets log.code and the broker address, reloads logging so the
 * KafkaAppender reads them, and logs two events. It polls topic apm-log-app from the earliest
 * offset until both events turn up or 60 seconds pass, and only then asserts.
 */
package com.syrotro.ecp.test.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.test.EcpTestApp;

import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The KafkaAppender (wired in the shipped logback.xml) sends the program's log events as
 * JSON to topic apm-log-app of the broker -Dlog.kafka.server names, once log.code is set.
 */
public class KafkaAppenderTest {

	private static final IEcpLog LOG = EcpLogFactory.getLog(KafkaAppenderTest.class);

	private static String servers;

	@BeforeClass
	public static void start() throws Exception {
		EcpTestApp.start();
		// EmbeddedKafka.start caches its address, so every test class in the JVM gets the same
		// broker.
		servers = EmbeddedKafka.start();
	}

	@Test
	public void logEventReachesTopicApmLogAppAsJson() throws Exception {
		// Both properties must be set before reloadLogging, because the appender reads them only
		// while logging is set up.
		System.setProperty("log.code", "ECPTEST");
		System.setProperty("log.kafka.server", servers);
		// the settings are read when the program sets its logging up
		LogTestSupport.reloadLogging();
		String marker = "kafka appender " + UUID.randomUUID();
		// The line number is read on the same line as the log call so the two are equal; moving
		// LOG.warn to its own line would break the sourceLineNumber assertion.
		int line = new Throwable().getStackTrace()[0].getLineNumber(); LOG.warn(marker);
		// "long " (5 chars), a 36-char UUID and 150 'x' give 191 characters, well past the 100
		// that the summary keeps; the marker, at 51 characters, stays whole in its summary.
		String longText = "long " + UUID.randomUUID() + new String(new char[150]).replace('\0', 'x');
		LOG.info(longText);

		JSONObject event = null;
		JSONObject longEvent = null;
		Properties props = new Properties();
		props.put("bootstrap.servers", servers);
		props.put("group.id", "ecp-log-test");
		// The events were sent before this consumer subscribed, and a new group has no committed
		// offset, so reading must start at the earliest record or they would be skipped.
		props.put("auto.offset.reset", "earliest");
		props.put("key.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		props.put("value.deserializer", "org.apache.kafka.common.serialization.StringDeserializer");
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props)) {
			consumer.subscribe(Collections.singletonList("apm-log-app"));
			// Polls 500 ms at a time until both events are found or the 60-second deadline passes;
			// records from earlier runs on the same topic are skipped because the UUIDs do not
			// match.
			long end = System.currentTimeMillis() + 60000;
			while ((event == null || longEvent == null) && System.currentTimeMillis() < end) {
				for (ConsumerRecord<String, String> record : consumer.poll(500)) {
					JSONObject json = JSON.parseObject(record.value());
					if (marker.equals(json.getString("simpleMessage"))) {
						event = json;
					}
					if (longText.equals(json.getString("fullMessage"))) {
						longEvent = json;
					}
				}
			}
		}
		assertNotNull("no event with the marker on apm-log-app", event);
		assertEquals("ECPTEST", event.getString("logCode"));
		assertEquals("WARN", event.getString("logLevel"));
		assertEquals(KafkaAppenderTest.class.getName(), event.getString("loggerName"));
		// the caller past the platform logger EcpLogImpl
		assertEquals(KafkaAppenderTest.class.getName(), event.getString("sourceClassName"));
		assertEquals(line, event.getIntValue("sourceLineNumber"));
		assertEquals(marker, event.getString("fullMessage"));
		assertEquals(EcpTestApp.port(), event.getIntValue("serverPort"));
		assertNull(event.get("layoutMessage"));
		assertNotNull(event.getString("collectTime"));
		// the summary is the first 100 characters
		assertNotNull("no long event on apm-log-app", longEvent);
		assertEquals(longText.substring(0, 100), longEvent.getString("simpleMessage"));
		// Cleared only after all asserts pass, so a failure leaves log.code set for later tests in
		// the JVM.
		System.clearProperty("log.code");
	}
}
