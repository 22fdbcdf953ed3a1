package com.syrotro.ecp.service.tool.sftp;

import com.syrotro.ecp.framework.cons.ServerProps;

/**
 * Gives SFTP channels: to a named server, or to the default one of the settings
 * ecp.sftp.host, ecp.sftp.port (22), ecp.sftp.username, ecp.sftp.password.
 */
public final class SFTPUtil {

	/** Whether attachments are kept on SFTP (set when the SFTP storage is chosen). */
	private static volatile boolean useSFTP = false;

	private SFTPUtil() {
	}

	public static void setUseSFTP(boolean use) {
		useSFTP = use;
	}

	/**
	 * A channel to the default server of the settings; not yet connected.
	 */
	public static SFTPChannel getChannel() {
		return getChannel(ServerProps.getProperty("ecp.sftp.host"),
				Integer.parseInt(ServerProps.getProperty("ecp.sftp.port", "22")),
				ServerProps.getProperty("ecp.sftp.username"), ServerProps.getProperty("ecp.sftp.password"));
	}

	/**
	 * A channel to the given server; not yet connected.
	 */
	public static SFTPChannel getChannel(String host, int port, String username, String password) {
		return new SFTPChannel(host, port, username, password);
	}
}
