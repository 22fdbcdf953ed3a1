/*
 * Implements the SOAP operation as a relay. The JSON in data names an encrypted target URL, an
 * HTTP method, an optional request body and a body type. The URL is decrypted with the fixed key,
 * and the ecp_token inside it is stored in TokenHolder and also serves as the key for the body.
 * The call is then forwarded through the pooled HttpClientUtil or the RestTemplate, and the answer
 * is wrapped by ExternalUtil.buildResponseXml. A missing url, method or token, or a failed length
 * check, returns null with no XML.
 */
package com.syrotro.ecp.core.mapp.webservice;

import com.alibaba.fastjson.JSONObject;
import com.syrotro.ecp.core.mapp.service.CommonWebService;
import com.syrotro.ecp.core.ws.cons.WebserviceConst;
import com.syrotro.ecp.core.ws.util.ExternalUtil;
import com.syrotro.ecp.core.ws.util.HttpClientUtil;
import com.syrotro.ecp.framework.token.TokenHolder;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

@WebService(targetNamespace = "http://service.mapp.core.ecp.syrotro.com/",endpointInterface = "com.syrotro.ecp.core.mapp.service.CommonWebService")
public class CommonWebServiceImpl implements CommonWebService {

    private static final Logger logger = LoggerFactory.getLogger(CommonWebServiceImpl.class);

    private static final HttpClientUtil httpClient = HttpClientUtil.getInstance(100, 100, 2000, 2000, 600000);
    
    /**
     * Logs each outgoing URL. An IllegalArgumentException whose message is "URI is not absolute"
     * (in any case) is logged and becomes a null result; any other one is rethrown.
     */
    private static final RestTemplate restTemplate = new RestTemplate(){
        @Override
        protected <T> T doExecute(URI url, HttpMethod method, RequestCallback requestCallback, ResponseExtractor<T> responseExtractor) throws RestClientException {
            try{
                if(logger.isInfoEnabled()) {
                    logger.info("call remote url address ["+url+"]");
                }
                return super.doExecute(url, method, requestCallback, responseExtractor);
            }catch (IllegalArgumentException e){
                if("URI is not absolute".equalsIgnoreCase(e.getMessage())) {
                    if(logger.isErrorEnabled()) {
                        logger.error("URI is not absolute " + url);
                    }
                }else{
                    throw e;
                }
                return null;
            }
        }
    };

    static final String HEADER_ACCEPT = "Accept";
    static final String HEADER_CONTENT_TYPE = "Content-type";
	
	@Override
	public String csg_message(String vssid, String token, String data) {
		String response = null;
		// Start time for the elapsed nanoseconds in the closing debug log.
		long time = System.nanoTime();
	    if(logger.isDebugEnabled()) {
	        logger.debug(MESSAGE_START,vssid,token,data);
	    }
		// Blank or null data skips the relay but still yields XML, whose MESSAGE holds the text
		// null because a null String is appended as "null".
		if(data != null && data.trim().length() > 0){
			JSONObject jsonObject = (JSONObject) JSONObject.parse(data);
			String url = jsonObject.getString(WebserviceConst.EXTERNAL_DATA_URL);
			if(url != null && url.trim().length() > 0){
				String method = jsonObject.getString(WebserviceConst.EXTERNAL_DATA_METHOD);
				if(method != null && method.trim().length() > 0){
					Map<String,String> headers = new HashMap<>();
					headers.put(HEADER_ACCEPT, "application/json;charset=UTF-8");
					String realUrl = ExternalUtil.decryptUrl(url);
					String key = ExternalUtil.getEcpToken(realUrl);
					// getEcpToken falls back to "mapp" when no ecp_token= is present, so this only
					// rejects an empty value, such as in "/p?ecp_token=&a=1".
					if(key == null || key.trim().length() <= 0){
						logger.info("token is empty");
						return response;
					}
					TokenHolder.INSTANCE.setToken(key);
					// A decryption is accepted only if its result differs in length from the
					// ciphertext; a null or same-length result is logged as a tampered URL.
					if(realUrl != null && realUrl.length() != url.length()){
						// The comparison is case-sensitive: only "GET" takes this path, and any
						// other value, such as "get" or "PUT", is sent as a POST below.
						if(HttpMethod.GET.name().equals(method)){
							response = httpClient.doGet(realUrl, headers, null);
						}else{
							String request = jsonObject.getString(WebserviceConst.EXTERNAL_DATA_REQUEST);
							String realData = request;
							// When the decrypted URL carries encodeData=true, the body is
							// Blowfish-decrypted with the token as key, and the same length test
							// rejects it as tampered.
							if(realUrl.indexOf(WebserviceConst.EXTERNAL_DATA_ENCODE_PARAMETER) != -1){
								realData = ExternalUtil.decryptData(request, key);
								if(realData == null || realData.length() == request.length()){
									logger.info("data is tampered ["+request+"]");
									return response;
								}
							}
							String type = jsonObject.getString(WebserviceConst.EXTERNAL_DATA_TYPE);
							// Type "1" sends the body as parsed JSON parameters through
							// HttpClientUtil; any other type posts it as a JSON string through
							// restTemplate.
							if("1".equals(type)){
							    JSONObject params = JSONObject.parseObject(realData);
	                            response = httpClient.doPost(realUrl, headers, params);
							}else{
								try {
								    // Tries to read the body as a JSON String value, so "\"abc\""
								    // becomes abc; if that throws, the existing text is kept.
								    realData = JSONObject.parseObject(realData, String.class);
                                }catch (Exception e){
                                    if(logger.isErrorEnabled()){
                                        logger.error("传入请求数据无法进行反序列化为String类型，取现有值: 【"+realData+"】",e);
                                    }
                                }
								HttpHeaders httpHeaders = new HttpHeaders();
								httpHeaders.setContentType(MediaType.APPLICATION_JSON_UTF8);
								HttpEntity<Object> entity = new HttpEntity(realData,httpHeaders);
								response = restTemplate.postForObject(realUrl, entity,String.class);
							}
						}
					}else{
						logger.info("url is tampered ["+url+"]");
						return response;
					}
				}else{
					return response;
				}
			}else{
				return response;
			}
		
		}
		if(logger.isDebugEnabled()){
		    logger.debug(MESSAGE_END,vssid,token,data,(System.nanoTime() - time));
        }
		return ExternalUtil.buildResponseXml(vssid, response);
	}
	
	private static final String MESSAGE_START = "({}:{}:{})";
	private static final String MESSAGE_END = "({}:{}:{}) - ({})ns";
}
