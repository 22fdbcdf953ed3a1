package com.syrotro.ecp.stubs.objectstore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for Aliyun STS (AssumeRole), over HTTPS as the STS SDK calls it, with the key of a JKS key store:
 * every request gets new temporary credentials (JSON). A plain socket server, because the SDK reads the header
 * "Content-Type" with exactly that spelling. Run by the tests, or by hand: java ... StsStandIn port keystore password.
 */
public final class StsStandIn {

	private final SSLServerSocket socket;

	public StsStandIn(int port, File keyStore, char[] password) throws IOException, GeneralSecurityException {
		KeyStore store = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(keyStore)) {
			store.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		socket = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static void main(String[] args) throws Exception {
		// served on this (non-daemon) thread, so the program keeps answering until it is stopped
		new StsStandIn(Integer.parseInt(args[0]), new File(args[1]), args[2].toCharArray()).serve();
	}

	public StsStandIn start() {
		Thread thread = new Thread(this::serve, "sts-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				int length = 0;
				String line;
				while ((line = in.readLine()) != null && !line.isEmpty()) {
					if (line.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(line.substring(15).trim());
					}
				}
				for (int i = 0; i < length; i++) {
					in.read();
				}
				byte[] body = ObjectStoreStandIn.assumeRoleJson().getBytes(StandardCharsets.UTF_8);
				OutputStream out = client.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
						+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(body);
				out.flush();
			} catch (IOException e) {
				// the next request
			}
		}
	}
}
