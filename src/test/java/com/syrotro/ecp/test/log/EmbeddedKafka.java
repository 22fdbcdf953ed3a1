package com.syrotro.ecp.test.log;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import kafka.server.KafkaConfig;
import kafka.server.KafkaServerStartable;

import org.apache.zookeeper.server.NIOServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.slf4j.LoggerFactory;

/**
 * An in-process Kafka broker of the client's generation (kafka_2.11 0.10.1.1) with its ZooKeeper,
 * on free ports of 127.0.0.1. Started once per test JVM and stopped when the JVM ends, because the
 * program's KafkaAppender keeps sending to it once started. Its own INFO lines are left out.
 */
final class EmbeddedKafka {

	private static String servers;

	private EmbeddedKafka() {
	}

	/** Starts the broker (once) and returns its bootstrap address. */
	static synchronized String start() throws Exception {
		if (servers == null) {
			for (String name : new String[] {"kafka", "org.apache.zookeeper", "org.I0Itec.zkclient"}) {
				((Logger) LoggerFactory.getLogger(name)).setLevel(Level.WARN);
			}
			File dir = Files.createTempDirectory("ecp-kafka").toFile();
			final ZooKeeperServer zooKeeper = new ZooKeeperServer(new File(dir, "zk"), new File(dir, "zk"), 500);
			final NIOServerCnxnFactory factory = new NIOServerCnxnFactory();
			factory.configure(new InetSocketAddress("127.0.0.1", 0), 60);
			factory.startup(zooKeeper);
			int port = freePort();
			Properties props = new Properties();
			props.put("zookeeper.connect", "127.0.0.1:" + factory.getLocalPort());
			props.put("broker.id", "0");
			props.put("listeners", "PLAINTEXT://127.0.0.1:" + port);
			props.put("log.dirs", new File(dir, "kafka").getAbsolutePath());
			props.put("num.partitions", "1");
			props.put("offsets.topic.replication.factor", "1");
			props.put("offsets.topic.num.partitions", "1");
			props.put("auto.create.topics.enable", "true");
			final KafkaServerStartable broker = new KafkaServerStartable(new KafkaConfig(props));
			broker.startup();
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					broker.shutdown();
					factory.shutdown();
				}
			}));
			servers = "127.0.0.1:" + port;
		}
		return servers;
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
