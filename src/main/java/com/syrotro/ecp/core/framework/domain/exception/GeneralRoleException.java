/*
 * Wraps a failure of the general role implementation under the key
 * core.framework.GeneralRoleFailed, keeping the cause.
 */
package com.syrotro.ecp.core.framework.domain.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

public class GeneralRoleException extends EcpRuntimeException {
	private static final long serialVersionUID = 702517367275511499L;

	public GeneralRoleException(Exception e) {
		// The cause must not be null, because its message is read to build the localized text.
		super("core.framework.GeneralRoleFailed",
				EcpI18nUtil.localizedString(
						"core.framework.GeneralRoleFailed",
						"通用角色实现异常", e.getMessage()), e);
	}

}
