/*
 * Replaces the response's stream and writer with one WebResourceOutputStream and a PrintWriter
 * over it. Both are created together on first use, so both channels feed one buffer. The character
 * encoding is read from the response at that moment, so later encoding changes do not reach the
 * writer.
 */
package com.syrotro.ecp.core.boot.web.filter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class WebResourceResponseWrapper extends HttpServletResponseWrapper {

    private final ServletResponse servletResponse;
	
	private boolean inited = false;

	private PrintWriter ptWriter;

	private WebResourceOutputStream webOutStream;

	private void init() throws IOException {
		if (!inited) {
			webOutStream = new WebResourceOutputStream(this.servletResponse);
			ptWriter = new PrintWriter(new OutputStreamWriter(webOutStream, getCharacterEncoding()));

			inited = true;
		}
	}

	public WebResourceResponseWrapper(ServletResponse response) {

		super((HttpServletResponse) response);

        this.servletResponse = response;


	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		init();
		return webOutStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		init();
		return ptWriter;
	}


}
