/*
 * Empty interface that declares no methods, so implementers owe nothing.
 */
package com.syrotro.ecp.mapp.login.service.context;

public interface IUserAllLoginAdapterService {
	
}
