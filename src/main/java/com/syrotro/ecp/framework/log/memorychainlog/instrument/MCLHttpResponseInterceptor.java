/*
 * HttpClient response hook paired with MCLHttpRequestInterceptor. It first lets
 * MCLChainDataFactory process chain data carried in the response. It then reads the id, address
 * and start time that the request hook left in the shared HttpContext and writes the matching
 * remote-call end entry with the elapsed milliseconds.
 */
package com.syrotro.ecp.framework.log.memorychainlog.instrument;

import com.syrotro.ecp.framework.log.memorychainlog.chain.MCLChainDataFactory;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class MCLHttpResponseInterceptor  implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context)
			throws HttpException, IOException {
		// 处理响应中MCLStatusInfo
		MCLChainDataFactory.processMCLResponse(response);
		
		//处理响应中的日志
		String uuid = String.valueOf(context.getAttribute("HTTP_REQUEST_UUID")); 
		// String.valueOf turns a missing attribute into the text "null", not a null reference.
		String path = String.valueOf(context.getAttribute("HTTP_REQUEST_URL"));
		
		Object timeObj = context.getAttribute("HTTP_REQUEST_START_TIME");
		
		// Without a stored start time, for example when the request hook did not run on this
		// context, -1 is logged as the duration.
		if(timeObj != null){
			long startTime = Long.valueOf(String.valueOf(timeObj));
			long timespan = System.currentTimeMillis()-startTime;
			//写结束远程调用log
			MCLogUtil.writeCallRemoteEndLog(path, timespan, uuid, "HttpClientUtil");
		}else{
			//写结束远程调用log
			MCLogUtil.writeCallRemoteEndLog(path, -1L, uuid, "HttpClientUtil");
		}
	}

}
