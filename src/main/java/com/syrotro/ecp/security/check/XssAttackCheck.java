/*
 * Screens HTTP request parameters for script injection and for blacklisted words and characters,
 * as one ISecurityCheck. doAction first asks isNeedCheck, which returns false unless the
 * security.xss.check system property is true and the request passes a chain of skips. The skips
 * cover a mobile flag, the root path, and an exclude list built at class load from fixed Swagger
 * paths plus each noxsscheckurl.properties on the classpath. They also cover a mobile token with a
 * monolith header, a missing session or token, and static, login, upload or download paths. When
 * checking applies, every value of every parameter goes through checkXssAttack and then
 * specialCharValidate, and any hit makes doAction return false.
 */
package com.syrotro.ecp.security.check;

import com.syrotro.ecp.framework.token.TokenHolder;
import com.syrotro.ecp.framework.util.ResourceUtil;
import com.syrotro.ecp.security.ISecurityCheck;
import com.syrotro.ecp.security.SecurityParamsRequestWrapper;
import com.syrotro.ecp.security.util.SecurityCheckUtil;
import org.springframework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;

public class XssAttackCheck implements ISecurityCheck{
	//固定声明（只能添加） 谨慎修改
	private static final String NOT_XSSHECK_URL = "classpath*:/META-INF/ecp-security/noxsscheckurl.properties";
	private static final Set<String> excludePath = new HashSet<String>();
	static{
		excludePath.add("/swagger-resources/configuration/ui");
		excludePath.add("/swagger-resources");
		excludePath.add("/v2/api-docs");
		excludePath.add("/swagger-resources/configuration/security");
		// Each matching classpath resource is read as UTF-8, and every non-blank line is added as
		// typed, untrimmed. An IOException is printed and ends loading, keeping the fixed Swagger
		// entries and any lines already added.
		try {
			List<URL> urls = ResourceUtil.findResources(NOT_XSSHECK_URL);
			for(URL url:urls){
				List<String> lines;
				try (InputStream in = url.openStream()) {
					lines = IOUtils.readLines(in, "UTF-8");
				}
				for(String line:lines){
					if(!"".equals(line.trim())){
						excludePath.add(line);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lower-case words matched as plain substrings of the lower-cased value, so "SeLeCt" inside a
	 * value matches "select".
	 */
	private static final String EVENT_KEYWORD="and|exec|execute|insert|select|delete|update|count|" +
		"drop|chr|mid|master|truncate|char|declare|sitename|net user|xp_cmdshell|or|" +
		"likeonafterprint|onbeforeprint|onbeforeonload|onblur|onerror|onfocus|onhashchange|onload|onmessage|onoffline|ononline|onpagehide|onpageshow|" +
		"onpopstate|onredo|onresize|onstorage|onundo|onunloadonblur|onchange|oncontextmenu|onfocus|onformchange|onforminput|oninput|oninvalid|" +
		"onreset|onselect|onsubmitonkeydown|onkeypress|onkeyup|onshow|" +
		"ontoggleonclick|ondblclick|ondrag|ondragend|ondragenter|ondragleave|ondragover|ondragstart|ondrop|onmousedown|onmousemove|onmouseout|onmouseover|" +
		"onmouseup|onmousewheel|onscrollonabort|oncanplay|oncanplaythrough|ondurationchange|onemptied|onended|onerror|" +
		"onloadeddata|onloadedmetadata|onloadstart|onpause|onplay|onplaying|onprogress|onratechange|onreadystatechange|onreadystatechange|onseeked|" +
		"onseeking|onstalled|onsuspend|ontimeupdate|onvolumechange|onwaiting";
	/**
	 * Characters split on "|" and matched case-sensitively as raw substrings; one occurrence of
	 * any of them, e.g. the "<" in "a<b", flags the value.
	 */
	private static final String CHAR_KEYWORD = "`|~|!|@|#|$|^|&|*|(|)|_|+|-|=|[|]|{|}|\\|;|:|'|\"|,|<|.|>|/|?|·|~|！|@|#|￥|%|……|&|*|（|）|-|——|=|+|【|｛|】|｝|、|；|：|’|”|，|《|。|》|、|？|\n|\r|\t|\b";
	/**
	 * 是否需要进行XSS攻击检测。
	 * 开关变量由security.xss.check配置，默认为false
	 * 1,启用XSS攻击检测
	 * 2,URL后最后一个“.”后面的字符为HTML、图片、css、js时不检测
	 * 3.排除不需要进行xss检查的URL[/noxsscheckurl.properties]
	 * 
	 * @return 返回值。
	 *         为true则往下进行XSS攻击检测；
	 *         为false则不再往下进行XSS攻击检测。
	 */
	public boolean isNeedCheck(HttpServletRequest request) {
		boolean isNeedXssCheck = false;
		// Boolean.valueOf yields true only for "true" in any case, and an unset property defaults
		// to "false", so checking stays off unless it is enabled.
		isNeedXssCheck = Boolean.valueOf(System.getProperty("security.xss.check","false"));
		if (!isNeedXssCheck){
			return isNeedXssCheck;
		}
		String isServiceMapp  = request.getParameter("ecp.mapp");
		// A request carrying the parameter ecp.mapp=true is not checked.
		if(isServiceMapp!=null&&"true".equals(isServiceMapp)){
			return false;
		}
		
		// Lower-cased here, so later comparisons against the lower-cased list entries ignore case.
		String path = request.getRequestURI().toLowerCase();
		if("/".equals(path)||path.length()==0){
			return false;
		}
		
		// 排除不需要进行XSS检查的URL，以"/*"结尾的按前缀（含上下文路径）匹配。
		String contextPath = request.getContextPath();
		for(String ePath : excludePath){
			if(ePath.endsWith("/*") && ePath.split("/").length>4){
				String realPath = ePath.substring(0, ePath.length()-2);
				if(contextPath!=null&&!"".equals(contextPath)&&contextPath.length()>1){
					realPath = contextPath+realPath;
				}
				if(path.startsWith(realPath.toLowerCase())){
					return false;
				}
			}else{
				if(path.endsWith(ePath.toLowerCase())){
					return false;
				}
			}
		}
		
		//APP过来的请求,token带过来，不做xss检查。
		String ecpTokenId = TokenHolder.INSTANCE.getToken();
		String monolith = request.getHeader("monolith");
		if("ecp.mapp".equals(ecpTokenId)&&monolith!=null&&"true".equals(monolith)){
			return false;
		}
		
		// 通过session获取上下文对象，如果上下文对象为NULL则跳出方法。
		final HttpSession session = request.getSession(false);
		if(session == null){
			return false;
		} else {
			if (!SecurityCheckUtil.isNotEmptyString(ecpTokenId)) {
				TokenHolder.INSTANCE.setToken(request);
				ecpTokenId = TokenHolder.INSTANCE.getToken();
				if (!SecurityCheckUtil.isNotEmptyString(ecpTokenId)) {
					return false;
				}
			}
		}
		
		// fileType stays "null" when the URI has no dot; otherwise it is everything after the last
		// dot, e.g. "/app/main.js" gives "js".
		String fileType = "null";
		int fileTypeIndex = path.lastIndexOf(".");
		if(fileTypeIndex != -1){
			fileType = path.substring(fileTypeIndex+1).toLowerCase();
		}
		// 如果URL为HTML页面或登录页面，或者为css、js、图片文件的请求，或者为验证码、登录、上传、下载等请求，则返回False，不再进行XSS攻击检测。
		if((SecurityCheckUtil.isHtml(fileType)||SecurityCheckUtil.isLoginPage(path.replaceFirst(Pattern.quote(request.getContextPath().toLowerCase()), "") )) 
				|| "css".equals(fileType) || "js".equals(fileType) || SecurityCheckUtil.isPicture(fileType)
				|| "/randomvalidateservlet".equals(path)
				|| "/login".equals(path)
				|| "/context".equals(path)
				||path.indexOf("/uploadsinglefile") !=-1  //上传
				||path.indexOf("/downloadfile") !=-1  //下载
			){
			return false;
		}
		return isNeedXssCheck;
	}
	
	/**
	 * 跨站脚本攻击检测
	 * 
	 * 检查请求参数的内容，如果发生跨站攻击，则驳回访问请求。
	 * 
	 * @param request
	 *            表示HTTP请求的request对象。
	 * @return 返回值。 true,没有被攻击
	 */
	public boolean doAction(HttpServletRequest request) {
		// When the request is a SecurityParamsRequestWrapper, the decision is stored on it as the
		// header security.xss.need.check, so later code can see whether checking ran.
		boolean isNeedCheck = isNeedCheck(request);
		if(request instanceof SecurityParamsRequestWrapper){
			((SecurityParamsRequestWrapper)request).putHeader("security.xss.need.check", String.valueOf(isNeedCheck));
		}
		if (!isNeedCheck){
			return true;
		}
		//如果有一个参数存在攻击，则返回false
		boolean isAttack = false;
		// Raw types: each value is cast to String[], which is what getParameterMap holds.
		Map requestMap = request.getParameterMap();
		//判断是否有危险字符 Example：<|>
		Iterator iter = requestMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
	        String[] valArray = (String[]) entry.getValue();
	        for (int i=0;i<valArray.length;i++) {
	        	String content = valArray[i];
	        	// Tag and script patterns run first, then the word and character lists. The break
	        	// stops at the first bad value of this key only, so the remaining keys are still
	        	// scanned and each bad one is logged.
	        	if(checkXssAttack(content)||specialCharValidate(request, content)){
	        		isAttack = true;
	        		SecurityCheckUtil.printRequestLogInfo(request, "请求URL存在XssAttack攻击，其参数信息：\nURL:"+request.getRequestURL().toString()+"\n参数信息：KEY="+entry.getKey().toString()+";valArray[" + i + "]=" + valArray[i]);
	        		break;
	        	}
	        }
		}
		return (!isAttack);
	}
	
	/**
	 * 跨站脚本攻击请求检测
	 * 
	 * @param content
	 * 				被检测的信息
	 * @return 返回值。 true,有被攻击 false,没有攻击
	 */
	public static boolean checkXssAttack(String content){
		boolean isAttack = false;
		// Null or empty content is never an attack.
		if(StringUtils.isEmpty(content)){
			return isAttack;
		}
		// Any "<" followed later by ">", even across lines, counts as an attack; e.g. "a<b>c"
		// returns true here.
		Pattern scriptPattern = Pattern.compile("<(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE	);
		if(scriptPattern.matcher(content).find()){
			return true;
		}
        //Avoid anything between script tags.
        scriptPattern = Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid lonesome </script> tags.
        scriptPattern = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid script tags.
        scriptPattern = Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid eval(...) expressions.
        scriptPattern = Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid expression(...) expressions (with a soft hyphen).
        scriptPattern = Pattern.compile("e\u00adxpression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid javascript:... expressions.
        scriptPattern = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid vbscript:... expressions.
        scriptPattern = Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
        //Avoid onload= expressions.
        scriptPattern = Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.DOTALL | Pattern.MULTILINE);
        if(scriptPattern.matcher(content).find()){
        	return true;
        }
		return isAttack;
	}
	
	/**
	 * 特殊字符校验
	 * 
	 * @param request
	 *            包含输入参数的请求体。
	 * @param str
	 *            输入参数。
	 * @return 返回值。 true,输入参数非法存在特殊字符 false,输入参数不存在特殊字符
	 */
	protected static boolean specialCharValidate(HttpServletRequest request, String str) {
		if(StringUtils.isEmpty(str)){
			return false;
		}
		// The input is lower-cased for the word list only. The loop returns at the first match and
		// logs the matched token, so later tokens are not tried.
		String[] badStrs = EVENT_KEYWORD.split("\\|");
		for(int i = 0; i < badStrs.length; i++){
			if (str.toLowerCase().indexOf(badStrs[i]) != -1) {
				SecurityCheckUtil.printRequestLogInfo(request, "匹配到："+badStrs[i]);
				return true;
			}
		}
		// Characters are matched against the input as given, without lower-casing.
		badStrs = CHAR_KEYWORD.split("\\|");
		for(int i = 0; i < badStrs.length; i++){
			if (str.indexOf(badStrs[i]) != -1) {
				SecurityCheckUtil.printRequestLogInfo(request, "匹配到："+badStrs[i]);
				return true;
			}
		}
		return false;
	}
	
	
}
