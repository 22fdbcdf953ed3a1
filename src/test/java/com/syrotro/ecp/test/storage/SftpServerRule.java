package com.syrotro.ecp.test.storage;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;

/** An in-process SFTP server (Apache MINA SSHD) on 127.0.0.1, user "ecp" / "secret", rooted at a temp folder. */
class SftpServerRule extends ExternalResource {

	private SshServer server;

	private Path root;

	private int port;

	@Override
	protected void before() throws IOException {
		root = Files.createTempDirectory("sftp-root");
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = SshServer.setUpDefaultServer();
		server.setHost("127.0.0.1");
		server.setPort(port);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(root.resolveSibling(root.getFileName() + ".hostkey")));
		server.setPasswordAuthenticator((user, password, session) -> "ecp".equals(user) && "secret".equals(password));
		server.setSubsystemFactories(java.util.Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root));
		server.start();
	}

	@Override
	protected void after() {
		try {
			server.stop(true);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	int port() {
		return port;
	}

	/** The local file behind a path on the server. */
	File file(String path) {
		return root.resolve(path.replaceFirst("^/+", "")).toFile();
	}
}
