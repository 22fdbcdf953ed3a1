package com.syrotro.necp.core.service.mapp;

import com.syrotro.ecp.service.async.IAsyncCallback;
import com.syrotro.ecp.service.async.IAsyncResult;

import java.util.List;

/**
 * <p>Title: MappBigDataService</p>
 * <p>Description: 大数据量的mapp服务接口</p>
 *
 */

public interface MappBigDataService {
	
	/**
	 * Interface fields are implicitly static and final, so every caller shares this one instance.
	 * It is created when the interface is first initialized, and callers reach the service through
	 * it rather than constructing their own.
	 */
	public static final MappBigDataService INSTANCE = new DefaultMappBigDataService();
	
	/**
	 * <p>Description: 持久化格式的get请求</p>
	 * @param uri 		请求的url地址
	 * @param objClass	返回的数据对象类型
	 * @param args uri参数
	 * @return
	 */
	<T> T doGet(String uri, Class<T> objClass, Object ... args);
	
	/**
	 * <p>Description: 持久化格式的get请求,返回值为list</p>
	 * @param url		请求的url地址
	 * @param objClass	返回的数据对象类型
	 * @param objects uri参数
	 * @return
	 */
	<T> List<T> doGetReturnList(String url, Class<T> objClass, Object...objects);
	
	/**
	 * <p>Description: 持久化格式的get异步请求</p>
	 * @param uri 		请求的url地址
	 * @param objClass	返回的数据对象类型
	 * @param callBack	请求完成后的回调类
	 */
	<T> IAsyncResult<T> doGetAsync(String uri, Class<T> objClass, IAsyncCallback callBack, Object... args);
	
	/**
	 * <p>Description: 持久化格式的get异步请求，返回值为list</p>
	 * @param url
	 * @param objClass
	 * @param callBack
	 */
	<T> IAsyncResult<List<T>> doGetAsyncReturnList(String url, Class<T> objClass, IAsyncCallback callBack, Object... objects);
	
	/**
	 * <p>Description: 持久化格式的post请求</p>
	 * @param url
	 * @param requestObj
	 * @param objClass
	 * @return
	 */
	<T> T doPost(String url, Object requestObj, Class<T> objClass, Object... urlVariables);
	
	/**
	 * <p>Description: 持久化格式的post请求，返回值为list</p>
	 * @param url
	 * @param requestObj
	 * @param objClass
	 * @return
	 */
	<T> List<T> doPostReturnList(String url, Object requestObj, Class<T> objClass, Object... urlVariables);
	
	/**
	 * <p>Description: 持久化格式的异步post请求</p>
	 * @param url
	 * @param requestObj
	 * @param objClass
	 * @param callBack
	 */
	<T> IAsyncResult<T> doPostAsync(String url, Object requestObj, Class<T> objClass, IAsyncCallback callBack, Object... urlVariables);
	
	/**
	 * <p>Description: 持久化格式的异步post请求，返回值为list</p>
	 * @param url
	 * @param requestObj
	 * @param objClass
	 * @param callBack
	 */
	<T> IAsyncResult<List<T>> doPostAsyncReturnList(String url, Object requestObj, Class<T> objClass, IAsyncCallback callBack, Object... urlVariables);
}
