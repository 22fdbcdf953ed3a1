/*
 * Fetches the gray-routes JSON config from Nacos and picks the route value for one service name
 * that applies to the current caller. It builds the config URL from mapp.serviceRegisterUrl and
 * queries it with a fixed dataId, group and type. It then resolves the caller's user id and tenant
 * id through DataContextUtil and TokenHolder and scans the returned array for a matching entry.
 * Blank responses, misses and any exception give null.
 */
package com.syrotro.ecp.core.mapp.config;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.util.DataContextUtil;
import com.syrotro.ecp.core.mapp.util.HttpClientUtil;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NacosConfigClient {

	private static final Logger LOG = LoggerFactory.getLogger(NacosConfigClient.class);
	private static HttpClientUtil client = HttpClientUtil.getDefaultInstance();
	
	private static final String GROUP = "JT_GATEWAY";
	private static final String DATAID = "gray-routes";
	private static final String CONFIGPATH = "v1/cs/configs";
	
	private static final String CONFIGTYPE = "JSON";
    

	public static String getGrayConfig(String serviceName) {

		if (LOG.isInfoEnabled()) {
			LOG.info("serviceName:{}", serviceName);
		}
		
		String url = System.getProperty("mapp.serviceRegisterUrl");
		String writerUrl = url.concat(CONFIGPATH);
		if (url.contains("nacos")) {
			if (url.endsWith("/"))
				writerUrl = url.concat(CONFIGPATH);
			else
				writerUrl = url.concat("/").concat(CONFIGPATH);
		} else {
			if (url.endsWith("/"))
				writerUrl = url.concat("nacos/").concat(CONFIGPATH);
			else
				writerUrl = url.concat("/nacos/").concat(CONFIGPATH);
		}

		if (LOG.isInfoEnabled()) {
			LOG.info("nacosUrl:{}", writerUrl);
		}
		
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("dataId", DATAID);
		param.put("group", GROUP);
		param.put("type", CONFIGTYPE);
		
		try {

			String ret = client.doGet(writerUrl, param);
			
			if (LOG.isInfoEnabled()) {
				LOG.info("gray-routes:{}", ret);
			}
			
			if(StringUtils.isBlank(ret)){
    			return null;
    		}
			
			// The token-based lookup is only a fallback for when the data context holds no user
			// id.
			String userId = DataContextUtil.getUserId();
			if(StringUtils.isBlank(userId)){
				userId = DataContextUtil.getUserIdByBsportal(TokenHolder.INSTANCE.getToken());
			}
			
			if (LOG.isInfoEnabled()) {
				LOG.info("userId:{}", userId);
			}
			
			String tenantId = TokenHolder.INSTANCE.getTenantId();
			String roleId = "";
			// Entries are checked in array order and the first match returns. Each entry is tested
			// only on the first of userId, tenantId and roleId it contains, so an entry with
			// userId is never matched by tenant. Example: [{"userId":"u1","ecp.mapp.config":"v2"}]
			// for user u1 gives "v2".
			JSONArray graylist = (JSONArray) JSONArray.parse(ret);
			for (int i = 0; i < graylist.size(); i++) {
				JSONObject json = graylist.getJSONObject(i);
				// userId
				if (json.containsKey("userId")) {
					if (json.getString("userId").equals(userId) && json.containsKey(serviceName)) {
						return json.getString(serviceName);
					}
					// tenantId
				} else if (json.containsKey("tenantId")) {
					if (json.getString("tenantId").equals(tenantId) && json.containsKey(serviceName)) {
						return json.getString(serviceName);
					}
					// roleId
				} else if (json.containsKey("roleId")) {
					if (json.getString("roleId").equals(roleId) && json.containsKey(serviceName)) {
						return json.getString(serviceName);
					}
				}
			}
			return null;
		} catch (Exception e) {
			if (LOG.isErrorEnabled()) {
				LOG.error("getGrayConfig:{} excpetion:{}", DATAID, e.getMessage());
			}
			return null;
		}
	}

	
}
