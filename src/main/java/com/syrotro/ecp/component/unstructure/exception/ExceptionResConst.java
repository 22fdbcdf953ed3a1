package com.syrotro.ecp.component.unstructure.exception;

/**
 * 非结构化数据异常信息资源ID类。
 * 
 *
 */
public final class ExceptionResConst {
	/**
	 * 构造函数。
	 */
	private ExceptionResConst() {
	}
	
	/**
	 * 无明细异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_NO_DETAIL_EXCEPTION = "unstructure.save_no_detail_Exception";
	
	/**
	 * 非结构化文件读异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_FILE_READ_EXCEPTION = "unstructure_file_read_exception";
	
	/**
	 * 非结构化文件写异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_FILE_WRITE_EXCEPTION = "unstructure_file_write_exception";
	
	/**
	 * 非结构化文件删除异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_FILE_DELETE_EXCEPTION = "unstructure_file_delete_exception";
	
	/**
	 * 非结构化实例化异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_CREATE_SERVICE_EXCEPTION = "unstructure_create_service_exception";
	
	/**
	 * 非结构化未配置文件存储地址信息资源ID。
	 */
	public static final String UNSTRUCTURE_FILE_STORATEADDRESS_NULL = "unstructure_file_storageaddress_null";
	
	/**
	 * 非结构化SFTP写异常信息资源ID。
	 */
	public static final String UNSTRUCTURE_SFTP_WRITE_EXCEPTION = "unstructure_sftp_write_exception";
}
