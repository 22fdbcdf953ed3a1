package com.syrotro.ecp.service.mail;

import java.util.Map;
import java.util.Properties;

/**
 * A mailbox account as JavaMail properties: protocol, host, port, auth, user and password.
 * Other keys given to parse (SSL settings, socket factories) are kept and given back by toProperties.
 */
public class MailboxConfig {

	/** Mail protocols; only SMTP is implemented. */
	public enum Protocol {
		SMTP;

		@Override
		public String toString() {
			return name().toLowerCase();
		}
	}

	public static final String PROP_KEY_PROTOCOL = "mail.transport.protocol";

	public static final String PROP_KEY_USER = "mail.user";

	public static final String PROP_KEY_PASSWORD = "mail.password";

	private String protocol = Protocol.SMTP.toString();

	private String host;

	private int port = 25;

	private boolean auth;

	private String user;

	private String password;

	/** Keys other than the ones above, values as given (they need not be strings). */
	private final Properties others = new Properties();

	/**
	 * Reads the standard JavaMail keys (mail.transport.protocol, mail.&lt;protocol&gt;.host/port/auth,
	 * mail.user, mail.password); every other key is kept as it is.
	 */
	public static MailboxConfig parse(Properties props) {
		MailboxConfig config = new MailboxConfig();
		if (props == null) {
			return config;
		}
		Object protocol = props.get(PROP_KEY_PROTOCOL);
		if (protocol != null) {
			config.setProtocol(protocol.toString());
		}
		Object host = props.get(config.getPropKeyHost());
		Object port = props.get(config.getPropKeyPort());
		Object auth = props.get(config.getPropKeyAuth());
		Object user = props.get(PROP_KEY_USER);
		Object password = props.get(PROP_KEY_PASSWORD);
		config.setHost(host == null ? null : host.toString());
		if (port != null && port.toString().trim().length() > 0) {
			config.setPort(Integer.parseInt(port.toString().trim()));
		}
		if (auth != null) {
			config.setAuth(Boolean.parseBoolean(auth.toString()));
		}
		config.setUser(user == null ? null : user.toString());
		config.setPassword(password == null ? null : password.toString());
		for (Map.Entry<Object, Object> entry : props.entrySet()) {
			Object key = entry.getKey();
			if (!PROP_KEY_PROTOCOL.equals(key) && !config.getPropKeyHost().equals(key)
					&& !config.getPropKeyPort().equals(key) && !config.getPropKeyAuth().equals(key)
					&& !PROP_KEY_USER.equals(key) && !PROP_KEY_PASSWORD.equals(key)) {
				config.others.put(key, entry.getValue());
			}
		}
		return config;
	}

	/** The JavaMail properties of this account, with the kept extra keys. */
	public Properties toProperties() {
		Properties props = new Properties();
		props.putAll(others);
		if (protocol != null) {
			props.setProperty(PROP_KEY_PROTOCOL, protocol);
		}
		if (host != null) {
			props.setProperty(getPropKeyHost(), host);
		}
		props.setProperty(getPropKeyPort(), String.valueOf(port));
		props.setProperty(getPropKeyAuth(), String.valueOf(auth));
		if (user != null) {
			props.setProperty(PROP_KEY_USER, user);
		}
		if (password != null) {
			props.setProperty(PROP_KEY_PASSWORD, password);
		}
		return props;
	}

	public String getPropKeyHost() {
		return propKeyPrefix() + "host";
	}

	public String getPropKeyPort() {
		return propKeyPrefix() + "port";
	}

	public String getPropKeyAuth() {
		return propKeyPrefix() + "auth";
	}

	private String propKeyPrefix() {
		return "mail." + (protocol == null ? Protocol.SMTP.toString() : protocol.toLowerCase()) + ".";
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
