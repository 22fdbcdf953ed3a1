package com.syrotro.ecp.service.tool.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.syrotro.ecp.framework.cons.ServerProps;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.rowset.serial.SerialBlob;

/**
 * One SFTP connection (JSch) to a server: connect, upload, download, delete, disconnect.
 */
public class SFTPChannel {

	private final String host;

	private final int port;

	private final String username;

	private final String password;

	private Session session;

	private ChannelSftp channel;

	SFTPChannel(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	/**
	 * Opens the session (password login) and the sftp channel. The server's host key must be
	 * listed in the known_hosts file of the setting ecp.sftp.knownHosts (~/.ssh/known_hosts).
	 */
	public void connect() throws JSchException {
		JSch jsch = new JSch();
		jsch.setKnownHosts(ServerProps.getProperty("ecp.sftp.knownHosts", "~/.ssh/known_hosts"));
		session = jsch.getSession(username, host, port);
		session.setPassword(password);
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", "yes");
		session.setConfig(config);
		session.connect();
		channel = (ChannelSftp) session.openChannel("sftp");
		channel.connect();
	}

	/**
	 * Closes the channel and the session; safe when connect failed or was never called.
	 */
	public void disconnect() {
		if (channel != null) {
			channel.disconnect();
			channel = null;
		}
		if (session != null) {
			session.disconnect();
			session = null;
		}
	}

	/**
	 * Uploads a local file as dir/fileName, creating the missing directories of dir.
	 */
	public void uploadFile(String dir, String fileName, File file) throws Exception {
		try (InputStream in = new FileInputStream(file)) {
			upload(dir, fileName, in);
		}
	}

	/**
	 * Uploads the content of a Blob as dir/fileName, creating the missing directories of dir.
	 */
	public void uploadFile(String dir, String fileName, Blob data) throws Exception {
		try (InputStream in = data.getBinaryStream()) {
			upload(dir, fileName, in);
		}
	}

	private void upload(String dir, String fileName, InputStream in) throws SftpException {
		makeDirs(dir);
		channel.put(in, dir.endsWith("/") ? dir + fileName : dir + "/" + fileName);
	}

	private void makeDirs(String dir) throws SftpException {
		String path = dir.startsWith("/") ? "" : ".";
		for (String part : dir.split("/")) {
			if (part.isEmpty()) {
				continue;
			}
			path = path + "/" + part;
			try {
				channel.stat(path);
			} catch (SftpException e) {
				if (e.id != ChannelSftp.SSH_FX_NO_SUCH_FILE) {
					throw e;
				}
				channel.mkdir(path);
			}
		}
	}

	/**
	 * Reads the remote file into a Blob.
	 */
	public Blob downloadFile(String filePath) throws SftpException, SQLException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		channel.get(filePath, out);
		return new SerialBlob(out.toByteArray());
	}

	/**
	 * Deletes the remote file.
	 */
	public void deleteSFTP(String filePath) throws SftpException {
		channel.rm(filePath);
	}
}
