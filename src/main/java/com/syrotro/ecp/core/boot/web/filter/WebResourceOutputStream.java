/*
 * Keeps everything written to it in memory and passes it to the wrapped response's output stream
 * only on flush or close. flush sends the buffered bytes, flushes the target and starts an empty
 * buffer. close sends whatever is left just once, after which flush does nothing.
 */
package com.syrotro.ecp.core.boot.web.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;

public class WebResourceOutputStream extends ServletOutputStream {
	
	private OutputStream outStream; // 原始输出流
	private ByteArrayOutputStream baOutStream; // 二进制输出流
	private boolean closed = false;

	public WebResourceOutputStream(ServletResponse resp) throws IOException {
		this.outStream = resp.getOutputStream();
		// The initial capacity is the response buffer size, and the buffer grows past it as
		// needed.
		this.baOutStream = new ByteArrayOutputStream(resp.getBufferSize());
	}

	public void write(int i) throws IOException {
		this.baOutStream.write(i);
	}

	@Override
	public void close() throws IOException {
		if (!closed) {
			processStream();
			closed = true;
		}
	}

	@Override
	public void flush() throws IOException {



		if (this.baOutStream.size() == 0 || closed) {

			return;
		}

		processStream();
		// 刷新后，再重新生成一个操作缓存
		this.baOutStream = new ByteArrayOutputStream();
	}
	
	
	public void processStream() throws IOException {
		

		writeReponse(baOutStream.toByteArray());

		outStream.flush();

	}
	
	private void writeReponse(byte[] inBytes) throws IOException {
		if (inBytes.length == 0) {
			return;
		}
		outStream.write(inBytes);
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void setWriteListener(WriteListener writeListener) {
	}

}
