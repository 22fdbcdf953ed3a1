/*
 * ICache implementation that keeps no entries locally and forwards each operation as an HTTP
 * request through MappUtil. Each URL is the configured server base, then the fixed root path, then
 * an operation path, with the encoded cacheStore parameter appended. doGet and doPost both pass
 * the response through checkError, which turns error-shaped bodies into an EcpRuntimeException.
 * Keys and values pass through CloudSerializer, and batch arguments are further wrapped as JSON.
 * Puts and single-key removals notify the CacheEventListener, and get, put and remove report to
 * the monitor through Observable when statistics are enabled.
 */
package com.syrotro.ecp.service.cache.impl.cloudcache;

import com.syrotro.ecp.service.cache.IBaseCacheMonitor;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.cache.impl.map.HashMapCacheMonitor;
import com.syrotro.ecp.service.cache.listener.CacheEventListener;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorObserver;
import com.syrotro.ecp.service.cache.monitor.CacheMonitorWrapper;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEntity;
import com.syrotro.ecp.service.cache.monitor.CacheOperationEnum;
import com.syrotro.ecp.service.cache.util.CloudCacheConfigUtil;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.EcpLogFactory;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.JSONUtil;
import com.syrotro.ecp.service.tool.MappUtil;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.ecp.service.tool.SysPropUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;

public class CloudCacheImpl<K, V> extends Observable implements ICache<K, V>
{
	private static final IEcpLog LOG = EcpLogFactory.getLog(CloudCacheImpl.class);
	// 远程服务地址
	private static final String PROPERTY_CLOUDCACHE_SERVER = "ecp.cloud.cache.server";
	private static final String MAPP_URL_ROOT = "/ecp/mapp/cloudcache";
	private static final String MAPP_URL_CONTAINS_KEY = "/containsKey";
	private static final String MAPP_URL_GET = "/getByKey";
	private static final String MAPP_URL_GET_BY_KEYS = "/getBykeys";
	private static final String MAPP_URL_PUT = "/put";
	private static final String MAPP_URL_PUT_AS_MAP = "/putAsMap";
	private static final String MAPP_URL_REMOVE_BYKEY = "/removeByKey";
	private static final String MAPP_URL_REMOVE_BYKEYS = "/removeByKeys";
	private static final String MAPP_URL_GET_VALUES = "/getValues";
	private static final String MAPP_URL_GET_KEYSET = "/getKeySet";
	private static final String MAPP_URL_GET_SIZE = "/getSize";
	private static final String MAPP_URL_CLEAR = "/clear";
	/**
	 * Headers loaded for this cache store in the constructor and sent with every request.
	 */
	private Map<String, String> apiHeaders = null;
	private String cacheStoreParam;
	private CacheEventListener listener;
	private IBaseCacheMonitor monitorWarpper;
	/**
	 * Stays empty when the system property yields nothing, so request paths then begin directly
	 * with MAPP_URL_ROOT.
	 */
	private String cloudCacheServer = "";

	/**
	 * Null is returned unchanged, and callers then concatenate it as the text null. Any other
	 * value is form-encoded as UTF-8, so "a b&c" becomes "a+b%26c" and cannot break the query
	 * string. UTF-8 is a required charset, so the raw-value fallback is not expected to run.
	 */
	private String getEncodedUrlParam(String oriStr) {
		if (oriStr == null) {
			return oriStr;
		} else {
			try {
				return URLEncoder.encode(oriStr, "utf-8");
			} catch (UnsupportedEncodingException e) {
				return oriStr;
			}
		}
	}

	/**
	 * A response counts as an error only when it contains both the quoted names moreInfoUrl and
	 * errCode. A null response passes through without error.
	 */
	private void checkError(String response) {
		if (response == null) {
			return;
		}
		if (response.indexOf("\"moreInfoUrl\"") >= 0 && response.indexOf("\"errCode\"") >= 0) {
			if (LOG.isErrorEnabled()) {
				LOG.error("请求云缓存服务返回结果异常：" + response);
			}
			throw new EcpRuntimeException("CloudCache.ServerError", response);
		}
	}

	private String doGet(String url) {
		String response = MappUtil.doGet(cloudCacheServer + MAPP_URL_ROOT + url, apiHeaders);
		checkError(response);
		return response;
	}

	private String doPost(String url,String params) {
		String response = MappUtil.doPost(cloudCacheServer + MAPP_URL_ROOT + url, params, apiHeaders);
		checkError(response);
		return response;
	}

	/**
	 * Observable delivers notifyObservers only after setChanged, so both calls are needed; the
	 * observer added in the constructor receives the entity.
	 */
	private void notifyMonitor(CacheOperationEnum operation) {
		if (monitorWarpper.isStatisticsEnabled()) {
			CacheOperationEntity entity = new CacheOperationEntity();
			entity.setOperationEnum(operation);
			super.setChanged();
			super.notifyObservers(entity);
		}
	}

	/**
	 * The observer and the wrapper share one HashMapCacheMonitor instance, and headers and the
	 * server base are fixed before any request is made.
	 */
	public CloudCacheImpl(String cacheStore)
	{
		this.apiHeaders = CloudCacheConfigUtil.loadConfig(cacheStore);
		this.cloudCacheServer = SysPropUtil.get(PROPERTY_CLOUDCACHE_SERVER);
		if (StringUtil.isEmpty(cloudCacheServer)) {
			this.cloudCacheServer = "";
		}
    	this.cacheStoreParam = "cacheStore=" + getEncodedUrlParam(cacheStore);
    	HashMapCacheMonitor realMonitor = new HashMapCacheMonitor();
		this.monitorWarpper = new CacheMonitorWrapper(realMonitor);
		this.listener = new CacheEventListener(cacheStore);
		// 监听ECP监控事件
		super.addObserver(new CacheMonitorObserver(realMonitor));
	}

	public boolean containsKey(K key)
	{
		String url = MAPP_URL_CONTAINS_KEY + "?key=" + getEncodedUrlParam(CloudSerializer.serialize(key)) + "&" + this.cacheStoreParam;
    	String result = doGet(url);
		// parseBoolean is true only for the text true, ignoring case, so a null or any other body
		// means absent.
		return Boolean.parseBoolean(result);
	}

	public V get(K key)
	{
		String url = MAPP_URL_GET + "?key=" + getEncodedUrlParam(CloudSerializer.serialize(key)) + "&" + this.cacheStoreParam;
		String result = doGet(url);
		// A null body is counted as a miss and any other body as a hit, and the count is made
		// before deserialising.
		if (result != null) {
			notifyMonitor(CacheOperationEnum.get);
		} else {
			notifyMonitor(CacheOperationEnum.getMiss);
		}
		return CloudSerializer.deserialize(result);
	}

	/**
	 * 在一次请求中获取多个值
	 */
	@SuppressWarnings("unchecked")
	public Collection<V> get(Collection<K> keys) {
		String url = MAPP_URL_GET_BY_KEYS + "?" + this.cacheStoreParam;
		// The keys travel as JSON in the POST body, so only cacheStore appears in the URL.
		String params = JSONUtil.toJsonString(CloudSerializer.serializeCollection(keys));
		String result = doPost(url,params);
		return CloudSerializer.deserializeCollection(result);
	}

	public void put(K key, V value)
	{
		String url = MAPP_URL_PUT + "?key=" + getEncodedUrlParam(CloudSerializer.serialize(key)) + "&" + this.cacheStoreParam;
    	// The serialised value is the raw request body. Listener and monitor run only after doPost
    	// returns, so a request that checkError rejects reports nothing.
    	doPost(url, CloudSerializer.serialize(value));
		this.listener.notifyElementUpdated(key, value);
		notifyMonitor(CacheOperationEnum.update);
	}

	/**
	 * 在一次请求中写入多个值
	 */
	public void put(Map<? extends K, ? extends V> map) {
		String url = MAPP_URL_PUT_AS_MAP + "?" + this.cacheStoreParam;
    	// The request is sent before the null check, which only skips the listener calls. The
    	// whole batch counts as one put.
    	doPost(url,JSONUtil.toJsonString(CloudSerializer.serializeCollection(map)));
    	if (map != null) {
			Iterator<? extends Entry<? extends K, ? extends V>> iterator = map.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<? extends K, ? extends V> nextEntry = iterator.next();
				this.listener.notifyElementUpdated(nextEntry.getKey(), nextEntry.getValue());
			}
		}
    	notifyMonitor(CacheOperationEnum.put);
	}

	public V remove(K key)
	{
		String url = MAPP_URL_REMOVE_BYKEY + "?key=" + getEncodedUrlParam(CloudSerializer.serialize(key)) + "&" + this.cacheStoreParam;
		// The response body is the removed value; the listener receives that raw string, while the
		// caller gets it deserialised.
		String result = doPost(url, null);
		this.listener.notifyElementRemoved(key, result);
		notifyMonitor(CacheOperationEnum.remove);
		return CloudSerializer.deserialize(result);
	}

	/**
	 * 在一次请求中删除多个值
	 */
	@SuppressWarnings("unchecked")
	public Collection<V> remove(Collection<K> keys) {
		String url = MAPP_URL_REMOVE_BYKEYS + "?" + this.cacheStoreParam;
		// Unlike single-key removal, no listener is notified, and the whole batch counts as one
		// remove.
		String reuslt = doPost(url,JSONUtil.toJsonString(CloudSerializer.serializeCollection(keys)));
		notifyMonitor(CacheOperationEnum.remove);
		return CloudSerializer.deserializeCollection(reuslt);
	}

	public Collection<V> values()
	{
		String url = MAPP_URL_GET_VALUES + "?" + this.cacheStoreParam;
		String result = doGet(url);
		return CloudSerializer.deserializeCollection(result);
	}

	@SuppressWarnings("unchecked")
	public Collection<K> keySet()
	{
		String url = MAPP_URL_GET_KEYSET + "?" + this.cacheStoreParam;
		String result = doGet(url);
		return CloudSerializer.deserializeCollection(result);
	}

	public int size()
	{
		String url = MAPP_URL_GET_SIZE + "?" + this.cacheStoreParam;
		String result = doGet(url);
		// The cast unboxes to int, so a null parse result would throw NullPointerException.
		return (Integer) JSONUtil.fromJsonString(result, Integer.class);
	}

	public void clear()
	{
		String url = MAPP_URL_CLEAR+ "?" + this.cacheStoreParam;
    	// Only the remote store is cleared; neither the listener nor the monitor is notified.
    	doPost(url, null);
	}

	public IBaseCacheMonitor getMonitorWarpper()
	{
		return this.monitorWarpper;
	}

}
