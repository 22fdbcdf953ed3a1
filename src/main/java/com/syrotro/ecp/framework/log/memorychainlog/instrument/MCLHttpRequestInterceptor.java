/*
 * HttpClient request hook for the memory chain log: it adds chain headers to the outgoing request,
 * works out the full target address, writes a remote-call start entry tagged with a fresh random
 * id, and stores the start time, id and address in the HttpContext so MCLHttpResponseInterceptor
 * can later write the matching end entry and duration.
 */
package com.syrotro.ecp.framework.log.memorychainlog.instrument;

import com.syrotro.ecp.framework.log.memorychainlog.chain.MCLChainDataFactory;
import com.syrotro.ecp.framework.log.memorychainlog.util.MCLogUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.HttpRequestWrapper;
import org.apache.http.protocol.HttpContext;

public class MCLHttpRequestInterceptor  implements HttpRequestInterceptor{
	
	@Override
	public void process(HttpRequest request, HttpContext context)
			throws HttpException, IOException {
		
		//添加  MCLStatusInfo到头信息
		MCLChainDataFactory.addHeader(request);
		Long startime = System.currentTimeMillis();
		String requestUuid = MCLogUtil.getRandomUUID32();
		
		String requestURI = null;
		if (request instanceof HttpRequestWrapper) {
			HttpRequestWrapper httpUriRequest = (HttpRequestWrapper) request;
			requestURI = httpUriRequest.getTarget().toString() + httpUriRequest.getURI().toString();
		} else {
			// A request line that is not a valid URI leaves requestURI null, so the start entry
			// and the context attribute both get a null address.
			try {
				requestURI = (new URI(request.getRequestLine().getUri())).toString();
			} catch (URISyntaxException e) {
			}
		}
		
		String path = requestURI != null ? requestURI : null; //  完整的请求地址
		
		//写开始调用远程log信息
		MCLogUtil.writeCallRemoteStartLog(path, null,null,  requestUuid, "HttpClientUtil");
		
		// These three keys must match the ones MCLHttpResponseInterceptor reads; the start time is
		// stored as a boxed Long.
		context.setAttribute("HTTP_REQUEST_START_TIME", startime);
		context.setAttribute("HTTP_REQUEST_UUID", requestUuid);
		context.setAttribute("HTTP_REQUEST_URL", path);

	}

}
