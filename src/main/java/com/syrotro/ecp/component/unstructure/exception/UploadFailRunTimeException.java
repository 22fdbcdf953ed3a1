/*
 * Runtime error for a file that could not be uploaded to a storage type, keeping the server
 * exception as its cause.
 */
package com.syrotro.ecp.component.unstructure.exception;

import com.syrotro.ecp.component.unstructure.EcpI18nUtilProxy;
import com.syrotro.ecp.service.exception.EcpRuntimeException;

/**
 * 表示上传到服务器失败的运行时异常类。
 * 
 */
public class UploadFailRunTimeException extends EcpRuntimeException {
	/**
	 * 构造函数。
	 * @param type
	 * 上传失败的文件存储类型。
	 * @param ex
	 * 上传失败的服务器异常信息。
	 */
	public UploadFailRunTimeException(String type,Exception ex) {
		// Localizes through EcpI18nUtilProxy, as FileNullException does, while the download
		// exception calls EcpI18nUtil directly.
		super(ExceptionCodeConst.EX_UPLOAD_FAILD, 
				EcpI18nUtilProxy.localizedString(ExceptionCodeConst.EX_UPLOAD_FAILD,String.format("文件存储上传到%s出错", type)),ex);
	}
}
