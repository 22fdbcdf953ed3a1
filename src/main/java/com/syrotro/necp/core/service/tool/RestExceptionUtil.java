/*
 * Turns a thrown exception into a JSON error reply on a servlet response. It logs the exception,
 * then picks an ERROR_CODE header and a body code from the exception's type or message. Finally it
 * writes a body with errCode and errMsg.
 */
package com.syrotro.necp.core.service.tool;

import com.syrotro.ecp.service.exception.EcpException;
import com.syrotro.ecp.service.exception.EcpRuntimeException;
import com.syrotro.ecp.service.log.IEcpLog;
import com.syrotro.ecp.service.tool.IEcpToolLogic;
import com.syrotro.ecp.service.tool.JSONUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;

public final class RestExceptionUtil implements IEcpToolLogic{

	/**
	 * <h3>Rest异常统一处理</h3>
	 * @param response Rest的HTTP响应
	 * @param ex 异常
	 * @param LOG 日志
	 */
	public static void processException(HttpServletResponse response, Throwable ex, IEcpLog LOG){
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json;charset=utf-8");
		
		// Any throwable that matches none of the branches below keeps this default, both in the
		// header and in the body.
		String errCode = "InternalError"; // 默认为服务器内部错误
		String errMsg = ex.getMessage();
		
		if(LOG.isErrorEnabled()){
			LOG.error(errMsg, ex);
		}
		
		// This branch is checked before the type checks. A message that contains the
		// ConnectException class name wins even for EcpException, so the header becomes 500 and
		// errMsg becomes "INTERNAL_SERVER_ERROR". The body's errCode stays "InternalError".
		if(errMsg != null && errMsg.indexOf(ConnectException.class.getName()) != -1){
			errMsg = HttpStatus.INTERNAL_SERVER_ERROR.name();
			response.addHeader("ERROR_CODE", String.valueOf(HttpStatus.INTERNAL_SERVER_ERROR.value()));
		} else if(ex instanceof EcpException){
			errCode = ((EcpException) ex).getErrorCode();
			response.addHeader("ERROR_CODE", errCode);
		} else if(ex instanceof EcpRuntimeException){
			errCode = ((EcpRuntimeException) ex).getErrorCode();
			response.addHeader("ERROR_CODE", errCode);
		} else {
			response.addHeader("ERROR_CODE", errCode);
		}
		
		// errMsg is null here when the exception had no message.
		Map<String, String> result = new HashMap<String, String>();
		result.put("errCode", errCode);
		result.put("errMsg", errMsg);
		try {
			response.getWriter().print(JSONUtil.toJsonString(result));
		} catch (IOException e) {
			// A write failure is only printed to standard error, and the caller is not told.
			e.printStackTrace();
		}
	
	}
}
