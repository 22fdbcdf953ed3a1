/*
 * Runtime error for a storage type name that cannot be matched, carrying that name in its message.
 */
package com.syrotro.ecp.component.unstructure.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

/**
 * 表示无法匹配存储类型的运行时异常类。
 * 
 *
 */
public class NotMatchTypeRuntimeException extends EcpRuntimeException {
	/**
	 * 构造函数。
	 * @param type
	 * 获取失败的文件存储类型。
	 */
	public NotMatchTypeRuntimeException(String type) {
		// The type is concatenated into the text, so a null type shows as "null".
		super(ExceptionCodeConst.EX_NOTMATCH_TYPE, 
				EcpI18nUtil.localizedString(ExceptionCodeConst.EX_NOTMATCH_TYPE,"不支持的存储类型:"+type));
	}

}
