/*
 * Holds string constants shared by the relay: system property names, the fallback token, the fixed
 * URL key, the encodeData flag and the JSON field names read from the data payload.
 */
package com.syrotro.ecp.core.ws.cons;

/**
 * (webservice常量定义)<br>
 * 
 */
public final class WebserviceConst {

    /**
     * 定义私有的构造方法，保证外部不会创建此类对象。
     */
    private WebserviceConst() {
        super();
    }
    /**
     * 不安全的接口进行保护时，使用一个空的token认证
     */
    public static final String MAPP_EMPTY_TOKEN = "mapp";
    /**
     * 引入外部wsdl的系统属性名称
     */
    public static final String MAPP_EXTERNAL_WSDL = "external.wsdl";
    /**
     * 引入外部统一token属性名称
     */
    public static final String MAPP_EXTERNAL_TOKEN = "external.token";

    /**
     * System property name; when its value is true in any case, ExternalUtil.encryptUrl appends
     * the encodeData flag.
     */
    public static final String MAPP_EXTERNAL_DATA_ENCODE = "external.data.encode";

    /**
     * 访问相关外部系统数据的时，对url的加密秘钥
     */
    public static final String EXTERNAL_URL_ENCODE_KEY = "<external-url-encode-key>";

    /**
     * 访问相关外部系统数据的时，url信息中报文是否需要加密的属性
     */
    public static final String EXTERNAL_DATA_ENCODE_PARAMETER = "encodeData=true";

    /**
     * Field names read from the JSON data string in csg_message.
     */
    public static final String EXTERNAL_DATA_URL = "url";
    public static final String EXTERNAL_DATA_METHOD = "method";
    public static final String EXTERNAL_DATA_TYPE = "type";
    public static final String EXTERNAL_DATA_REQUEST = "request";
    
    

}
