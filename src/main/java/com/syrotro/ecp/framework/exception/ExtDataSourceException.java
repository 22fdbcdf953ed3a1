/*
 * Unchecked exception for external data source failures, built like DataSoureException: each
 * constructor only forwards an optional message and cause to RuntimeException.
 */
package com.syrotro.ecp.framework.exception;

/**
 * @ClassName: ExtDataSourceException 
 * @Description: 外部数据源异常类
 */
public class ExtDataSourceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ExtDataSourceException() {

	}

	public ExtDataSourceException(String msg) {
		super(msg);
	}

	public ExtDataSourceException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public ExtDataSourceException(Throwable cause) {
		super(cause);
	}
}
