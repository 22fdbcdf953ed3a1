/*
 * Wraps a failure of the general role-query implementation under the key
 * core.framework.GeneralQueryRoleFailed, keeping the cause.
 */
package com.syrotro.ecp.core.framework.domain.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

/**
 * 通用查询角色实现异常.
 *
 */
public class GeneralQueryRoleException extends EcpRuntimeException {
	private static final long serialVersionUID = 702517367275511499L;

	public GeneralQueryRoleException(Exception e) {
		// The cause must not be null, because its message is read to build the localized text.
		super("core.framework.GeneralQueryRoleFailed",
				EcpI18nUtil.localizedString(
						"core.framework.GeneralQueryRoleFailed",
						"通用查询角色实现异常", e.getMessage()), e);
	}

}
