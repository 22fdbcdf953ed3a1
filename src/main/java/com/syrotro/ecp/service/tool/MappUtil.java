package com.syrotro.ecp.service.tool;

import com.syrotro.ecp.framework.cons.MappConst;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Plain HTTP calls between services (JDK HttpURLConnection, UTF-8 bodies, the mapp timeouts).
 */
public final class MappUtil implements IEcpToolLogic {

	private static final String MAPP_PATH = "/mapp/";

	private MappUtil() {
	}

	public static String doGet(String url) {
		return doGet(url, null);
	}

	/** The response body of a GET. */
	public static String doGet(String url, Map<String, String> headers) {
		return send("GET", url, null, headers);
	}

	public static String doPost(String url, String body) {
		return doPost(url, body, null);
	}

	/** The response body of a POST of a JSON body. */
	public static String doPost(String url, String body, Map<String, String> headers) {
		return send("POST", url, body, headers);
	}

	/**
	 * The url aimed at another application of the group: the application segment before
	 * "/mapp/" becomes the target's name, so "/necp/mapp/svc/x" for "jt" is "/jt/mapp/svc/x". A
	 * url without "/mapp/" or an empty target is left as it is.
	 */
	public static String getMappUrl(String url, String targetJtApplicationName) {
		if (StringUtil.isEmpty(targetJtApplicationName)) {
			return url;
		}
		int index = url.indexOf(MAPP_PATH);
		if (index < 0) {
			return url;
		}
		int start = url.lastIndexOf('/', index - 1);
		return url.substring(0, start + 1) + targetJtApplicationName + url.substring(index);
	}

	private static String send(String method, String url, String body, Map<String, String> headers) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(MappConst.HTTP_CONNECT_TIMEOUT);
			connection.setReadTimeout(MappConst.HTTP_READ_TIMEOUT);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			if (body != null) {
				connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			}
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
				finally {
					out.close();
				}
			}
			InputStream in = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
					? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				return null;
			}
			try {
				return IOUtils.toString(in, StandardCharsets.UTF_8);
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			throw new UncheckedIOException(method + " " + url + " failed", e);
		}
		finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
