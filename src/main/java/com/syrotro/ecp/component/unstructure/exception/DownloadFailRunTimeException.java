/*
 * Runtime error for a file that could not be fetched from a storage type, keeping the server
 * exception as its cause.
 */
package com.syrotro.ecp.component.unstructure.exception;

import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.tool.EcpI18nUtil;

/**
 * 表示下载文件失败的运行时异常类。
 * 
 */
public class DownloadFailRunTimeException extends EcpRuntimeException {
	/**
	 * 构造函数。
	 * @param type
	 * 获取失败的文件存储类型。
	 * @param ex
	 * 失败的服务器异常信息。
	 */
	public DownloadFailRunTimeException(String type,Exception ex) {
		// EX_DWONLOAD_FAILD serves as both the error id and the localization key, and the storage
		// type is formatted into the text passed with it.
		super(ExceptionCodeConst.EX_DWONLOAD_FAILD, 
				EcpI18nUtil.localizedString(ExceptionCodeConst.EX_DWONLOAD_FAILD,String.format("文件从%s下载出错", type)),ex);
	}
}
