/*
 * Response envelope holding a status code, a message and a payload of any type. A new instance
 * starts as code "0" with message "success", so callers change them only to report something else.
 */
package com.syrotro.ecp.core.boot.web.extend;

/**
 * The uniform response body a gateway's CommonResponseAdvice wraps a controller's value in.
 */
public class CommonResult<T> {
	private String code = "0";
	private String message = "success";
	private T data;

	public CommonResult() {
	}

	public CommonResult(T data) {
		this.data = data;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
