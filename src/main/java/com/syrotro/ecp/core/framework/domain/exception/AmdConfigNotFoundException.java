/*
 * Exception for an extension-point configuration file that cannot be found, carrying the error
 * code EX_PARAM_FILENOTFOUNDERROR.
 */
package com.syrotro.ecp.core.framework.domain.exception;

import com.syrotro.ecp.core.framework.domain.exception.res.AmdConfigExtItemExceptionResConst;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

/**
 * 扩展点配置文件没有找到异常.
 *
 */
public class AmdConfigNotFoundException extends EcpRuntimeException {
    private static final long serialVersionUID = 1L;

    public AmdConfigNotFoundException() {
        // The same constant is both the error code and the key passed to
        // EcpI18nUtil.localizedString along with the Chinese text, so changing it changes both.
        super(AmdConfigExtItemExceptionResConst.EX_PARAM_FILENOTFOUNDERROR,
                        EcpI18nUtil.localizedString(
                        AmdConfigExtItemExceptionResConst.EX_PARAM_FILENOTFOUNDERROR,
                        "配置文件找不到。"));
    }
}
