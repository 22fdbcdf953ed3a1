/*
 * Spring RestTemplate interceptor that does in one call what the two HttpClient interceptors do
 * together. It adds chain headers, writes a start entry under a random id, runs the request,
 * processes chain data in the response, and writes an end entry with the elapsed milliseconds
 * under the same id. Timing and id stay in local variables, so no shared context is needed between
 * request and response.
 */
package com.syrotro.ecp.framework.log.memorychainlog.instrument;

import com.syrotro.ecp.framework.log.memorychainlog.chain.MCLChainDataFactory;
import com.syrotro.ecp.framework.log.memorychainlog.log.MCLogClearTask;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;

public class MCLRestTemplateInterceptor implements ClientHttpRequestInterceptor{
	
	private static final Logger LOGGER = LoggerFactory.getLogger(MCLogClearTask.class);
	
	
	public MCLRestTemplateInterceptor(){
		LOGGER.info("[memorychainlog]  MCLRestTemplateInterceptor register");
	}
	
	@Override
	public ClientHttpResponse intercept(HttpRequest request, byte[] body,
			ClientHttpRequestExecution execution) throws IOException {
		
		ClientHttpResponse response = null;
		URI uri = request.getURI();
		// The address is taken once and used for both the start and the end entry.
		String path = uri.toString();
		
		//添加  MCLStatusInfo到头信息
		MCLChainDataFactory.addHeader(request);

		//写开始调用远程log信息
		long startTime = System.currentTimeMillis();
		String requestUuid = MCLogUtil.getRandomUUID32();
		MCLogUtil.writeCallRemoteStartLog(path, null,null,  requestUuid, "MCLRestTemplateInterceptor");
		
		try {
			// If execute throws, the exception is passed on and no end entry is written, so the
			// start entry stays without its match.
			response = execution.execute(request, body);
			// 处理响应中MCLStatusInfo 
			MCLChainDataFactory.processMCLResponse(response);
			//写结束远程调用log
			long timespan = System.currentTimeMillis()-startTime;
			MCLogUtil.writeCallRemoteEndLog(path, timespan, requestUuid, "MCLRestTemplateInterceptor");
			
		} catch (IOException e) {
			throw e;
		}
		return response;
	}



}
