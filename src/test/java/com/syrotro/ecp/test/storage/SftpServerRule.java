package com.syrotro.ecp.test.storage;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.rules.ExternalResource;

/**
 * An in-process SFTP server (Apache MINA SSHD) on 127.0.0.1, user "ecp" / "secret", rooted at a temp folder; its
 * host key is listed in the known_hosts file that ecp.sftp.knownHosts names.
 */
class SftpServerRule extends ExternalResource {

	private SshServer server;

	private Path root;

	private int port;

	@Override
	protected void before() throws IOException, GeneralSecurityException {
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
		// the program checks the server's host key against the known_hosts file of ecp.sftp.knownHosts
		Path knownHosts = root.resolveSibling(root.getFileName() + ".known_hosts");
		String key = PublicKeyEntry.toString(server.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
		Files.write(knownHosts, ("[127.0.0.1]:" + port + " " + key + "\n").getBytes(StandardCharsets.US_ASCII));
		System.setProperty("ecp.sftp.knownHosts", knownHosts.toString());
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
