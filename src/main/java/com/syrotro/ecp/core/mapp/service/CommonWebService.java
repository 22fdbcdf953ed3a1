/*
 * Declares the SOAP contract: one operation that takes a session id, a token and a JSON data
 * string, and returns text.
 */
package com.syrotro.ecp.core.mapp.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;

@WebService
public interface CommonWebService {
    
    @WebMethod
	public String csg_message(@WebParam(name="vssid") String vssid,
							  @WebParam(name="token") String token,
							  @WebParam(name="data") String data);
}
