/*
 * Unchecked exception for data source failures; each of its four constructors only passes an
 * optional message and cause on to RuntimeException.
 */
package com.syrotro.ecp.framework.exception;

/**
 * @ClassName: DataSoureException 
 * @Description: 数据源异常类
 */
public class DataSoureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DataSoureException() {

	}

	public DataSoureException(String msg) {
		super(msg);
	}

	public DataSoureException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public DataSoureException(Throwable cause) {
		super(cause);
	}

}
