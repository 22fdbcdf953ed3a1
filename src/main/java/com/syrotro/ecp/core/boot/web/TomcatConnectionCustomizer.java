/*
 * Sets up the embedded Tomcat connector at startup. When an HTTPS port above zero is configured,
 * the connector switches to TLS on that port and takes its keystore from system properties;
 * otherwise it listens on the plain server port. Fixed timeout, thread-pool, connection,
 * compression and size limits are then applied. Free-form attributes from server.connector.attrs
 * are applied last, so a key given there replaces the value set here.
 */
package com.syrotro.ecp.core.boot.web;

import com.syrotro.ecp.core.boot.cons.EcpBootConst;
import com.syrotro.ecp.framework.cons.MappConst;

import java.io.File;

import org.apache.catalina.connector.Connector;
import org.apache.coyote.http11.Http11NioProtocol;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.FileSystemResource;

/**
 * 容器连接池配置<br>
 */
public class TomcatConnectionCustomizer implements TomcatConnectorCustomizer {

	final Logger logger = LoggerFactory.getLogger(TomcatConnectionCustomizer.class);

	/**
	 * Parses "k1=v1&k2=v2" by splitting on '&' and then at the first '=' in each pair, so "a=b=c"
	 * sets a to "b=c" and "a=" sets a to "". A pair with no '=' or a leading '=' gives equalPos -1
	 * or 0; it is logged and skipped. Null input changes nothing.
	 */
	private void setTomcatExtAttrs(Connector connector, String extAttrs) {
		if (extAttrs == null)
			return;
		String[] attrsArray = extAttrs.split("&");
		for (int i = 0; i < attrsArray.length; i++) {
			int equalPos = attrsArray[i].indexOf('=');
			if (equalPos <= 0) {
				if (logger.isWarnEnabled()) {
					logger.warn("server.connector.attrs:" + attrsArray[i] + " invalid.");
				}
				continue;
			}
			String key = attrsArray[i].substring(0, equalPos);
			String val;
			if (attrsArray[i].length() == equalPos + 1) {
				val = "";
			} else {
				val = attrsArray[i].substring(equalPos + 1);
			}
			connector.setAttribute(key, val);
			if (logger.isInfoEnabled()) {
				logger.info("setTomcatExtAttrs key=[" + key + "], val=[" + val + "].");
			}
		}

	}

	@Override
	public void customize(Connector connector) {
		// The cast requires the NIO HTTP/1.1 handler; any other protocol handler throws
		// ClassCastException here.
		final Http11NioProtocol protocol = (Http11NioProtocol) connector.getProtocolHandler();
		// A port of 0 or below means HTTPS is off, and the connector takes the plain server port
		// instead.
		if(MappConst.getHttpsPort()>0){
        connector.setPort(MappConst.getHttpsPort());
        connector.setScheme("https");
        connector.setSecure(true);
        protocol.setSSLEnabled(true);
        String sslkeyStore = System.getProperty("server.sslkeyStore");
        
		// Keystore, passwords and trust store are set only when server.sslkeyStore is non-empty.
		if (sslkeyStore != null && sslkeyStore.length() > 0) {
			try {
				// The path is first tried on the file system. If that is not a regular file, it is
				// resolved on the classpath, where getFile fails for a resource packed in a jar.
				// Any such failure is rethrown as IllegalStateException and stops the
				// customization.
				File keystore = new FileSystemResource(sslkeyStore).getFile(); // 文件
				if (!keystore.isFile()) {
					keystore = new ClassPathResource(sslkeyStore).getFile(); // 缺省为本地资源
				}
				protocol.setKeystoreFile(keystore.getAbsolutePath());
				protocol.setKeystorePass(System.getProperty("server.sslkeyStorePassword"));
				protocol.setKeyPass(System.getProperty("server.sslkeyPassword"));
				// The same keystore file also becomes the JVM-wide trust store.
				System.setProperty("javax.net.ssl.trustStore", keystore.getAbsolutePath());
			} catch (Exception ex) {
				throw new IllegalStateException("can't access keystore: [keystore] or truststore: [keystore]", ex);
			}
		}
		}else{
		connector.setPort(MappConst.getServerPort());
		}
		connector.setAttribute("connectionTimeout", EcpBootConst.SERVER_CONNECTION_TIMEOUT_VALUE);
		connector.setAttribute("acceptorThreadCount", EcpBootConst.SERVER_ACCEPTOR_THREAD_COUNT_VALUE);
		connector.setAttribute("minSpareThreads", EcpBootConst.SERVER_MIN_SPARE_THREADS_VALUE);
		connector.setAttribute("maxSpareThreads", EcpBootConst.SERVER_MAX_SPARE_THREADS_VALUE);
		connector.setAttribute("maxThreads", EcpBootConst.SERVER_MAX_THREADS_VALUE);
		connector.setAttribute("maxConnections", EcpBootConst.SERVER_MAX_CONNECTIONS_VALUE);
		connector.setAttribute("compression", EcpBootConst.SERVER_COMPRESSION_VALUE);
		connector.setAttribute("relaxedQueryChars",EcpBootConst.SERVER_RELAXED_QUERY_CHARS_VALUE);	
		// The Server response header defaults to "ecp" unless server.header is set.
		connector.setAttribute("server", System.getProperty("server.header", "ecp"));
		connector.setMaxPostSize(EcpBootConst.SERVER_MAX_POST_SIZE_VALUE);
		protocol.setMaxHttpHeaderSize(EcpBootConst.SERVER_MAX_HEADER_SIZE_VALUE);
		// Applied after the fixed attributes so overrides win.
		String extAttrs = System.getProperty("server.connector.attrs");
		setTomcatExtAttrs(connector, extAttrs);
		
	}

}
