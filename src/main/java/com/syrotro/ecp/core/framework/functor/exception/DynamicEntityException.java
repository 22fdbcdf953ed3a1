/*
 * Runtime exception that wraps a caller's detail text into a fixed error code and a formatted
 * message.
 */
package com.syrotro.ecp.core.framework.functor.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

/**
 * 动态实体异常
 *
 */
public class DynamicEntityException extends EcpRuntimeException {
	private static final long serialVersionUID = -702517367275511488L;
	/**构造方法
	 * @param errorInfo 错误信息
	 */
	public DynamicEntityException(String errorInfo) {
		// The same key serves as the error code and the message key; errorInfo fills the {0} slot
		// of the default pattern.
		super("core.framework.MetaModelFailed", EcpI18nUtil.localizedString(
				"core.framework.MetaModelFailed", "动态实体异常：{0}", 
				new Object[]{errorInfo}));
	}
}
