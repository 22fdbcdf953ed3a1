/*
 * Rejects any request whose lowercased URL, without its query string, contains a parenthesis,
 * backslash or asterisk. Literal, percent-encoded (%28, %29, %5c) and double-encoded (%2528,
 * %2529, %255c) forms are all caught, and lowercasing lets "%5C" match too.
 */
package com.syrotro.ecp.security.check;

import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import javax.servlet.http.HttpServletRequest;

public class SourceCodeExposeCheck implements ISecurityCheck{

    public boolean doAction(HttpServletRequest newRequest) {
		String url = newRequest.getRequestURL().toString().toLowerCase();
		if( url.indexOf("(")>-1   //(
		|| url.indexOf(")")>-1   //)
		|| url.indexOf("\\")>-1   //'\'
		|| url.indexOf("*")>-1
		|| url.indexOf("%28")>-1 //(
		|| url.indexOf("%29")>-1 // )
		|| url.indexOf("%5c")>-1 // "\"
		|| url.indexOf("%2528")>-1 //(
		|| url.indexOf("%2529")>-1 // )
		|| url.indexOf("%255c")>-1 // "\"
			){ 
			SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在源代码泄露攻击");
			return false;
		}
		return true;
    }
}
