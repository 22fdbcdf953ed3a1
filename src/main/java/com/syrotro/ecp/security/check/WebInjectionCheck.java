package com.syrotro.ecp.security.check;

import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;

public class WebInjectionCheck implements ISecurityCheck{
    private static final String NOT_SESSIONCHECK_URL = "classpath*:/META-INF/ecp-security/nowebcheckurl.properties";

    /**
     * Entries are compared by exact equality with the lowercased request URI, so they must be
     * lowercase full URIs including any context path.
     */
    private static Set<String> urlWebCheckWhiteSet = new HashSet<String>();

    static {
        try {
            List<URL> urls = ResourceUtil.findResources(NOT_SESSIONCHECK_URL);
            for (URL url : urls) {
                List<String> lines;
                try (InputStream in = url.openStream()) {
                    lines = IOUtils.readLines(in, "UTF-8");
                }
                for (String line : lines) {
                    if (line != null && line.trim().length() > 0) {
                        urlWebCheckWhiteSet.add(line);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean doAction(HttpServletRequest newRequest) {
		String method = newRequest.getMethod();
		//这里主要检查url是否存源注入或mhtml攻击
		String qryStr = newRequest.getQueryString();
		// Checked on the raw, still-encoded query, ignoring case.
		if( null != qryStr && qryStr.toLowerCase().indexOf("%0d%0a")>-1 ){
			SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在mhtml注入攻击");
			return false;
		}
		if( ("GET".equals(method))&&(null != qryStr && !"".equals(qryStr)) ){
			try {
				String characterEncoding = "UTF8";
				if (newRequest.getCharacterEncoding() != null)
					characterEncoding = newRequest.getCharacterEncoding();
				// 不成对的%按字面解码（如_d解出的明文值），其余转义照常解码后检查
				qryStr = URLDecoder.decode(newRequest.getQueryString().replaceAll("%(?![0-9a-fA-F]{2})", "%25"), characterEncoding);
			} catch (Exception e) {
				e.printStackTrace();
				SecurityCheckUtil.printRequestLogInfo(newRequest,"URL参数解码失败");
				return false;
			}
			//检查目录遍遍历
			if( qryStr.indexOf("../")>-1 ){
				SecurityCheckUtil.printRequestLogInfo(newRequest,"URL["+qryStr+"]存在目录遍历攻击.");
				return false;
			}
			if( (!urlWebCheckWhiteSet.contains(newRequest.getRequestURI().toLowerCase())) && (qryStr.indexOf("<")>-1 || qryStr.indexOf("--")>-1 || qryStr.indexOf("/*")>-1) ){				
				SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在WEB注入攻击");
				return false;
			}
		}
		//检查post内容是否有web攻击:检查requst的 parameter内容即可
		boolean flag = true;
		if(("POST".equals(method)) && (!urlWebCheckWhiteSet.contains(newRequest.getRequestURI().toLowerCase()))){
			// getParameterNames covers form fields and query parameters alike.
			Enumeration<String> paramNames = newRequest.getParameterNames();
			String pname = null;
			String pvalue = null;
			Enumeration<String> e = paramNames;
			while (e.hasMoreElements()) {
				pname = e.nextElement().toString();
				// All values of one name are joined by Arrays.toString, so ["a","b"] is checked as
				// "a, b".
				String str = Arrays.toString(newRequest.getParameterValues(pname));
				//去除开头[和结尾]
				pvalue = str.substring(1,str.length()-1);
				if(pvalue.indexOf("<") > -1|| pvalue.indexOf("--") > -1|| pvalue.indexOf("/*") > -1|| pvalue.indexOf("../")>-1){
					SecurityCheckUtil.printRequestLogInfo(newRequest,"可能存在WEB注入攻击");
					flag = false;
					return flag;
				}
			}
		}
		return flag;
    }
}
