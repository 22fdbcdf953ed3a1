/*
 * Maps a controller's exception during a web request to a RestError.
 */
package com.syrotro.ecp.framework.rest.error;

import org.springframework.web.context.request.ServletWebRequest;

public interface RestErrorResolver {
	
	RestError resolveError(ServletWebRequest webRequest,Object controller,Exception exception);
}
