package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.StringUtil;

public final class CheckUtil {
	/**
	 * 非空校验
	 * @param name
	 * @param caption
	 * @throws EcpRuntimeException
	 */
	public static final void validateEmptyData(String name, String caption) throws EcpRuntimeException{
		if(StringUtil.isEmptyString(name)){
			throw new EcpRuntimeException("VALIDATE.001", caption + "不能为空。");
		}
	}
	/**
	 * 有效数据范围校验
	 * @param name
	 * @param checkLen
	 * @param caption
	 * @throws EcpRuntimeException
	 */
	public static final void validateData(String name, int checkLen, String caption) throws EcpRuntimeException{
		if(name.length() > checkLen){
			throw new EcpRuntimeException("VALIDATE.002", caption + "超过定义长度。");
		}
	}

	/**
	 * 检查是否为顶层数据
	 * @param value
	 * @return
	 * @throws EcpRuntimeException
	 */
	public static final boolean checkIsTop(String value) throws EcpRuntimeException{
		String topName = "TOP";
		if(StringUtil.isNotEmptyString(value) && value.equals(topName)){
			return true;
		}
		return false;
	}
}
