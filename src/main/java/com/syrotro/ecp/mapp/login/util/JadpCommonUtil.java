/*
 * Keeps a two-way mapping between ECP tokens and access tokens. Each direction lives in a local
 * ConcurrentHashMap and in a shared cache service entry under the JADP topic. Lookups try the
 * local map first and fall back to the shared cache. putAccessTokenCache writes all four stores at
 * once, but only when the access token has no mapping yet. A third, synchronized map holds
 * unrelated access-token entries, and isDap reports whether the ecp.env property equals "dap".
 */
package com.syrotro.ecp.mapp.login.util;

import com.syrotro.ecp.service.EcpService;
import com.syrotro.ecp.service.cache.ICache;
import com.syrotro.ecp.service.tool.StringUtil;
import com.syrotro.necp.umc.common.utils.UmcPropUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JadpCommonUtil {
	final static String DAP = "dap";
	final static String PARAM_KEY_ENV = "ecp.env";
	
	final static String ONLINE_CACHE_JADP  = "JADP";
	final static String ONLINE_CACHE_TOKEN_ACCESSTOKEN_MAP  = "TOKEN_ACCESSTOKEN_MAP";
	final static Map<String,String> LOCAL_CACHLE_TOKEN_ACCESSTOKEN_MAP = new ConcurrentHashMap<String,String>();
	
	final static String ONLINE_CACHE_ACCESSTOKEN_ECPTOKEN_MAP  = "ACCESSTOKEN_TOKEN_MAP";
	final static Map<String,String> LOCAL_CACHLE_ACCESSTOKEN_ECPTOKEN_MAP = new ConcurrentHashMap<String,String>();
	
	/**
	 * Independent of the two token maps; only putAccessToken and getAccessToken touch it.
	 */
	final static Map<String,String> LOCAL_CACHLE_TOKEN_ACCESSTOKEN = Collections.synchronizedMap(new HashMap<String,String>());
	
	public static boolean isDap(){
		String ecpenv = UmcPropUtil.getProperty(PARAM_KEY_ENV);
		return DAP.equals(ecpenv);
	}
	
	@SuppressWarnings("unchecked")
	private static ICache<String, String> getEcpTokenOnLineCache(){
		String cacheTopic = StringUtil.genCacheName(ONLINE_CACHE_JADP, ONLINE_CACHE_TOKEN_ACCESSTOKEN_MAP);
		return (ICache<String, String>) EcpService.getCacheService(cacheTopic);
	}
	
	@SuppressWarnings("unchecked")
	private static ICache<String, String> getAccessTokenOnLineCache(){
		String cacheTopic = StringUtil.genCacheName(ONLINE_CACHE_JADP, ONLINE_CACHE_ACCESSTOKEN_ECPTOKEN_MAP);
		return (ICache<String, String>) EcpService.getCacheService(cacheTopic);
	}
	
	public static String getAccessTokenByEcpToken(String ecptoken){
		String acctoken = LOCAL_CACHLE_TOKEN_ACCESSTOKEN_MAP.get(ecptoken);
		if(!StringUtil.isNullOrTrimEmptyString(acctoken))
			return acctoken;
		// Unlike getEcptokenByActoken, a hit in the shared cache is not copied into the local map.
		return getEcpTokenOnLineCache().get(ecptoken);
		
	}
	
	public static String getEcptokenByActoken(String actoken){
		String ecptoken = LOCAL_CACHLE_ACCESSTOKEN_ECPTOKEN_MAP.get(actoken);
		if(!StringUtil.isNullOrTrimEmptyString(ecptoken))
			return ecptoken;
		ecptoken = getAccessTokenOnLineCache().get(actoken);
		// Only non-empty results are stored locally, so a miss goes to the shared cache again on
		// the next call.
		if(StringUtil.isNotEmptyString(ecptoken)){
			LOCAL_CACHLE_ACCESSTOKEN_ECPTOKEN_MAP.put(actoken, ecptoken);
		}
		return ecptoken;
	}
	
	public static String putAccessTokenCache(String accessToken, String ecpToken){
		String ecpTokenCache = LOCAL_CACHLE_ACCESSTOKEN_ECPTOKEN_MAP.get(accessToken);
		// An existing non-blank mapping wins: the caller's ecpToken is ignored and the stored one
		// is returned, with nothing written.
		if(StringUtil.isNullOrTrimEmptyString(ecpTokenCache)){
			LOCAL_CACHLE_ACCESSTOKEN_ECPTOKEN_MAP.put(accessToken, ecpToken);
			getAccessTokenOnLineCache().put(accessToken, ecpToken);
			LOCAL_CACHLE_TOKEN_ACCESSTOKEN_MAP.put(ecpToken,accessToken);
			getEcpTokenOnLineCache().put(ecpToken, accessToken);
			return ecpToken;
		}
		return ecpTokenCache;
	}
	
	public static void putAccessToken(String accessToken, String accessTokenMap){
		LOCAL_CACHLE_TOKEN_ACCESSTOKEN.put(accessToken, accessTokenMap);
	}
	
	public static String getAccessToken(String accessToken){
		return LOCAL_CACHLE_TOKEN_ACCESSTOKEN.get(accessToken);
	}
}
