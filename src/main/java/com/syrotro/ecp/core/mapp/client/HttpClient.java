package com.syrotro.ecp.core.mapp.client;

import java.util.Map;

/**
 * Http访问源接口封装
 */
public interface  HttpClient {
	/**
	 *
	 * httpget访问
	 *
	 * @param url  地址
	 * @return
	 */
	public abstract String doGet(String url);

	/**
	 * httpget访问
	 * @param url
	 * @param args
	 * @return
	 */
	public abstract String doGet(String url, Map<String, Object> args);

	/**
	 * 带请求头的访问方式
	 * @param url
	 * @param headsMap 请求头数据
	 * @param args
	 * @return
	 */
	public abstract String doGet(String url, Map<String, String> headsMap,
			Map<String, Object> args);

	/**
	 * 发起post请求
	 * @param url
	 * @return
	 */
	public abstract String doPost(String url);

	/**
	 * 发起post请求
	 * @param url
	 * @param args
	 * @return
	 */
	public abstract String doPost(String url, Map<String, Object> args);

	/**
	 * 带请求头的访问方式
	 * @param url
	 * @param headsMap 请求头数据
	 * @param args
	 * @return
	 */
	public abstract String doPost(String url, Map<String, String> headsMap,
			Map<String, Object> args);

}
