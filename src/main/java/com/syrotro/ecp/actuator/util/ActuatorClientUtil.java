package com.syrotro.ecp.actuator.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.syrotro.ecp.framework.cons.ServerProps;
import com.syrotro.ecp.framework.token.TokenHolder;

/**
 * Helpers of the actuator test console (/actuator/test): the addresses it calls on the registered
 * instances, the cells of its HTML table and the proxied log download.
 */
public abstract class ActuatorClientUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ActuatorClientUtil.class);

	private ActuatorClientUtil() {
	}

	/**
	 * Fetches address (an instance's log download) and streams it to the response as the attachment
	 * "&lt;appName&gt;.zip".
	 */
	public static void downloadFile(String appName, String address, HttpServletRequest request,
			HttpServletResponse response) {
		InputStream in = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(addAccess(address)).openConnection();
			String token = TokenHolder.INSTANCE.getToken();
			if (token != null) {
				connection.setRequestProperty("ecp_token", token);
			}
			int status = connection.getResponseCode();
			response.setStatus(status);
			if (status >= HttpURLConnection.HTTP_BAD_REQUEST) {
				return;
			}
			String contentType = connection.getContentType();
			response.setContentType(contentType == null ? "application/octet-stream" : contentType);
			response.setHeader("Content-Disposition", "attachment;filename=" + appName + ".zip");
			in = connection.getInputStream();
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} catch (IOException e) {
			LOG.error("download from " + address + " failed", e);
			response.setStatus(HttpServletResponse.SC_BAD_GATEWAY);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					LOG.debug(e.getMessage(), e);
				}
			}
		}
	}

	/** Collapses repeated slashes: "h:1//ctx///a" gives "h:1/ctx/a" (for addresses without a scheme). */
	public static String removeDoubleBridge(String address) {
		if (address == null) {
			return null;
		}
		return address.replaceAll("/{2,}", "/");
	}

	/** Marks the call as a service call (ecp.mapp=true), as the platform's own service calls do. */
	public static String addAccess(String address) {
		if (address == null) {
			return null;
		}
		return address.concat(address.indexOf('?') >= 0 ? "&" : "?").concat("ecp.mapp=true");
	}

	/** Puts each separated item on its own line of the HTML cell: "a,b" gives "a&lt;br/&gt;b". */
	public static String wrappingLines(String text, String separator) {
		if (text == null) {
			return null;
		}
		return text.replace(separator, "<br/>");
	}

	/** A byte count for people: 512 gives "512 B", 2048 gives "2 KB", 1572864 gives "1.5 MB". */
	public static String formatDataSize(int size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + " B";
		}
		if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + " KB";
		}
		return format.format(size / (1024.0 * 1024.0)) + " MB";
	}

	/** The setting's value, "" when unset. */
	public static String getOneValue(String key) {
		String value = ServerProps.getProperty(key);
		return value == null ? "" : value;
	}

	/** A cache name as typed in the console: surrounding blanks and line breaks removed. */
	public static String dealSpecialSign(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("[\\r\\n\\t]", "").trim();
	}
}
