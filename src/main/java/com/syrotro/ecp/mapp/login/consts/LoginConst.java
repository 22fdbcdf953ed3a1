/*
 * Path and key constants shared by the 4A login service: full paths under /necp/mapp/4a, relative
 * endpoint paths, filter and static-resource prefixes, and the names of cookies, context
 * parameters, cache entries and tokens. Full paths are written out as literals rather than built
 * from parts. CONTEXT_MAPP_URL equals VIPADDRESS_MAPP_USER_URL + CONTEXT_URL only because both
 * literals happen to agree, so renaming the root means editing every full path.
 */
package com.syrotro.ecp.mapp.login.consts;

/**
 * 资管中心——4A管理——登录服务完整地址路径常量类<br>
 *
 */
public class LoginConst {
    
    /**
     * 4A服务根路径
     */
    public static final String VIPADDRESS_MAPP_USER_URL="/necp/mapp/4a";
    
    /**
     * 查询用户
     */
    public static final String FIND_MAPP_USER_URL="/systemuser/";
    
    /**
     * app-登出完整的url路径
     */
    public static final String LOGOUT_MAPP_URL="/necp/mapp/4a/logout/";
    
    /**
     * 获取context对象完整路径：/necp/mapp/4a/context
     */
    public static final String CONTEXT_MAPP_URL = "/necp/mapp/4a/context";
    
    /**
     * starter.js>任务类名称
     */
    public static final String ECP_STARTER_JS="ecp.starter.js";
    
	/**
	 * 验证登录路径：/checklogin
	 */
	public static final String LOGIN_CHCEK_URL = "/checklogin";
	
	/**登录*/
	public static final String LOGIN_URL = "/login4A";

	/**
	 * A relative path like LOGIN_URL and LOGIN_CHCEK_URL; it starts with a slash, as every path
	 * constant in this class does.
	 */
	public static final String SINGLE_LOGIN_URL = "/singlelogin";
	
	/**公共资源*/
	public static final String LOGIN_PUBLIC_URL = "/public/res";
	
	/**退出*/
	public static final String LOGOUT_URL = "/logout4";
	
	/**获取context对象*/
	public static final String CONTEXT_URL = "/context";
	
	public static final String CONTEXT_SECURITY_URL = "/contextSecurity";
	
	/**
	 * These three end in a slash, unlike the endpoint paths, so a further segment can be appended
	 * without adding a separator.
	 */
	public static final String URL_ASSETS = "/assets/";
	public static final String URL_PORTAL = "/portal/";
	
	public static final String URL_ACTUATOR = "/actuator/";
	
	public static final String URL_CHECKLOGINFILTER = "/checkLoginFilter";
	public static final String URL_CHECKRESOURCEFILTER = "/checkResourceFilter";
	
	/**获取后端客户端ip地址*/
	public static final String URL_GET_CLIENT_IP = "/necp/mapp/4a/ipgetter/getip";
	
	/** 切换到区局显示界面管理台 */
	public static final String URL_CHANGESERVLET = "/ecp/webcore/changeServlet";

	public static final String VALIDATE_CODE = "randoimValidate";
	/** 生成验证码地址 */
	public static final String URL_RANDOMVALIDATESERVLET = "/RandomValidateServlet";
	
	/** cookie前缀 */
	public static final String COOKIENAME_PREFIX = "ecp_";
	
	//Filter中用到的context参数常量
	//用来标识前台传过来的要验证的session是否有效的参数
	public static final String CONTEXT_VALIDSESSION = "validsession";
	//用来标识申请的会话号
	public static final String CONTEXT_QUICKLOGIN = "quickLogin";
	
	public static final String CONTEXT_MODIFYUSERPWD = "modifyUserPwd";
	
	public static final String MAPP_SEND_MILLS = "mapp_send_mills";
	
	/**
	 * A dotted key in the same form as ECP_STARTER_JS and ECP_ENV.
	 */
	public static final String ECP_MAPP = "ecp.mapp";

	/**
	 * These are boolean flags held as text; compare them with String.equals, not ==.
	 */
	public static final String STR_FALSE = "false";

	public static final String STR_TRUE = "true";

	/**
	 * The character that every path constant in this class begins with.
	 */
	public static final String PREFIX_STR = "/";

	public static final String EXTEND_LOGINCONTEXT = "/extendLoginContext";

	public static final String CACHE_CLASS_JADP = "JADP";

	public static final String CACHE_TYPE_ACCESSTOKEN = "TOKEN_ACCESSTOKEN_MAP";

	/** DAP */
	public static final String DAP = "dap";
	
	/** 环境变量key */
	public static final String ECP_ENV = "ecp.env";
	
	/** 用户令牌TOKEN */
	public static final String USER_TOKEN_NAME = "ecpDataContext.tokenId";
	
	
	/**
	 * Hyphenated, unlike the dotted USER_TOKEN_NAME and the camel-case CURRENTTOKEN value; the
	 * three are separate names.
	 */
	public static final String ACCESS_TOKEN ="access-token"; 
	
	/**
	 * 当前用户Token
	 */
	public static final String CURRENTTOKEN = "currentToken";
	
}
