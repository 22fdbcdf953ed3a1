/*
 * URL constants for resource queries; the query path is the base path plus /query, and the version
 * string is v1.
 */
package com.syrotro.ecp.mapp.login.consts;

public class ResourceMappUrlConst {

	public static final String URL_COMMON_RESOURCE_QUERY="/ecp/mapp/basic/query";
    
    public static final String URL_COMMON_RESOURCE="/ecp/mapp/basic";
    
    public static final String URL_COMMON_USER_VER = "v1";
}
