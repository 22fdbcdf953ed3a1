package com.syrotro.ecp.mapp.common.domain.rep.RespResult;

/**
 * Service response: a ResultEnum code, a message and the data; read from JSON by the REST client.
 */
public class RespResult {
	private int code;
	private String message;
	private Object data;

	public RespResult() {
	}

	public RespResult(int code, String message, Object data) {
		this.code = code;
		this.message = message;
		this.data = data;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "RespResult [code=" + code + ", message=" + message + ", data=" + data + "]";
	}
}
