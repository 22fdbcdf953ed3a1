/*
 * Copies a finished upstream answer to the servlet response in a fixed order: status, then
 * headers, then the body streamed through an 8 KB buffer. close() releases the upstream connection
 * separately from process(), so releasing it is left to the caller.
 */
package com.syrotro.ecp.core.mapp.response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

import com.syrotro.ecp.core.mapp.model.ResponseHandler;

/**
 * Writes an executed outgoing method's answer to the servlet response: status, headers (but the
 * hop-by-hop ones) and body as received.
 */
public class BasicResponseHandler implements ResponseHandler {

	protected final HttpMethod method;

	public BasicResponseHandler(HttpMethod method) {
		this.method = method;
	}

	public void process(HttpServletResponse response) throws IOException {
		// Status and headers go first because they can no longer be changed once body bytes commit
		// the response.
		response.setStatus(method.getStatusCode());
		setHeaders(response);
		InputStream in = method.getResponseBodyAsStream();
		// No body: the client gets the status and headers alone.
		if (in == null) {
			return;
		}
		try {
			OutputStream out = response.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.flush();
		} finally {
			// The upstream stream is closed even when writing to the client fails; the connection
			// itself is freed only by close().
			in.close();
		}
	}

	protected void setHeaders(HttpServletResponse response) {
		Header[] headers = method.getResponseHeaders();
		for (Header header : headers) {
			String name = header.getName().toLowerCase();
			// Names are lowercased only for this test; the header is added under its original
			// spelling and value.
			if ("connection".equals(name) || "keep-alive".equals(name) || "transfer-encoding".equals(name)
					|| "proxy-authenticate".equals(name) || "trailer".equals(name) || "upgrade".equals(name)) {
				continue;
			}
			response.addHeader(header.getName(), header.getValue());
		}
	}

	public int getStatusCode() {
		return method.getStatusCode();
	}

	public void close() {
		method.releaseConnection();
	}
}
