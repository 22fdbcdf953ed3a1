/*
 * Runtime error for an attachment detail whose data stream and file path are both empty.
 */
package com.syrotro.ecp.component.unstructure.exception;

import com.syrotro.ecp.component.unstructure.EcpI18nUtilProxy;
import com.syrotro.ecp.service.exception.EcpRuntimeException;

public class FileNullException extends EcpRuntimeException {
	public FileNullException() {
		// Takes no arguments, so code and message are fixed.
		super(ExceptionCodeConst.EX_ARGUMENT_FILE_NULL, 
				EcpI18nUtilProxy.localizedString(ExceptionCodeConst.EX_ARGUMENT_FILE_NULL,"附件明细数据流和文件路径不能同时为空"));
	}
}
