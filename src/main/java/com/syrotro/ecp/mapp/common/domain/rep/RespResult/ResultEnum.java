package com.syrotro.ecp.mapp.common.domain.rep.RespResult;

/**
 * Result codes of a RespResult; each code is the constant's ordinal (callers compare
 * getCode() with SUCCESS.ordinal()).
 */
public enum ResultEnum {
	SUCCESS("成功"),
	FAIL("失败"),
	NOT_FOUND("未找到"),
	PARAMETER_ERROR("参数错误"),
	ERROR("系统错误");

	private final String msg;

	ResultEnum(String msg) {
		this.msg = msg;
	}

	public int getCode() {
		return ordinal();
	}

	public String getMsg() {
		return msg;
	}
}
