/*
 * Marks the default login route; LoginAllAdapterEnum.DEFAULT holds this interface's name.
 */
package com.syrotro.ecp.mapp.login.service.context;

public interface IUserAllLoginDefaultContext extends IUserAllLoginContext{
	
}
