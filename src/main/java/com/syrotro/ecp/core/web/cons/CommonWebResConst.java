/*
 * Holds shared constants for web responses: numeric success and failure codes, the UTF-8 encoding,
 * request keys for theme, locale and token, MIME content types, header prefixes, a cache max-age
 * value and the text and JSON result-type codes. The class is final and its constructor private,
 * so it can be neither subclassed nor instantiated.
 */
package com.syrotro.ecp.core.web.cons;

/**
 * @ClassName: CommonWebResConst
 * @Description: WebRes相关静态常量
 */
public final class CommonWebResConst
{
    /**
     * 成功返回数为1
     */
    public static final int SUCCESSED = 1;
    /**
     * 失败返回数为0
     */
    public static final int FAILED = 0;
    /**
     * 编码
     */
    public static final String ENCODING = "UTF-8";
    /** WEB请求过程中用于缓存选择的主题关键字 */
    public static final String ECP_THEME = "ecp_theme";
    /** 默认缺省主题 */
    public static final String ECP_THEME_DEFAULT = "default";
    /**
     * 语系
     */
    public static final String ECP_LOCALE = "ecp_locale";
    /** 语系开关 */
    public static final String ECP_LOCALE_DEFAULT = null;
    /**
     * ECP机制TOKENID缺省名称
     */
    public static final String ECP_TOKENID_OLD = "ecpDataContext.tokenId";
    /**
     * Token key without a dot, kept alongside the dotted ECP_TOKENID_OLD; these constants only
     * name the keys and do not choose between them.
     */
    public static final String ECP_TOKENID = "ecp_token";
    /**
     * CALL_NAME and CALL_PARAM hold the plain keys "name" and "params".
     */
    public static final String CALL_NAME = "name";
    public static final String CALL_PARAM = "params";
    
    /**
     * DEBUG 对象前置关键字
     */
    public static final String DEBUG_PREFIX = "debug";
    /**
     * MINE JSON contentType类型
     */
    public static final String MIME_JSON_CONTENTTYPE = "application/json";
    /**
     * MINE 普通文本 contentType类型
     */
    public static final String MIME_TEXT_CONTENTTYPE = "text/plain";
    /**
     * JAVA SCRIPT contentType类型
     */
    public static final String MIME_JAVASCRIPT_CONTENTTYPE = "application/javascript";
    
    /** ERROR内容前缀 */
    public static final String ERROR_HEADERPREFIX = "ERROR_CODE";

    /**
     * 返回类型前缀关键字
     */
    public static final String RESULT_TYPEPREFIX = "RESULT_TYPE";
    
    /**
     * 缓存具体实施
     */
    public static final String CACHE_CONTROL_MAX_AGE = "1800";
    
    /**
     * 以TEXT格式输出返回对象
     */
    public static final String RESULT_TYPE_TEXT = "0";
    
    /**
     * 以JSON格式输出返回对象
     */
    public static final String RESULT_TYPE_JSON = "1";
    
    /**
     * 私有构造函数
     */
    private CommonWebResConst()
    {
        
    }
}
