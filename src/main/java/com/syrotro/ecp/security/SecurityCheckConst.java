package com.syrotro.ecp.security;

/**
 * <pre>
 * 功能说明：
 * 本类用于存放安全检查过程中用到的常量.
 * </pre>
 */
public final class SecurityCheckConst {
    /**
     * CM验证信息放置在request的header中，key定义
     */
    public static final String HEADER_CM = "CM";
    /**
     * 查询字符串的验证码，放置在request的header中，key定义
     */
    public static final String HEADER_AZ = "AZ";
    /**
     * 会话死了之后的验证码，放置在request的header中，key定义
     */
    public static final String HEADER_UAZ = "UAZ";

    /**
     * cookie对应的key值，用于获取cookie值
     */
    public static final String COOKIE = "cookie";

    /**
     * cookie中tokenId的key
     */
    public static final String COOKIE_TID = "ecp_token";

    /**
     * 老版本 cookie中tokenId的key，暂时兼容带上
     */
    public static final String COOKIE_OLD_TID = "ecpDataContext.tokenId";


    /**
     * 动态CM产生后，时间保存位置
     */
    public static final int INDEX_TIMESTAMP = 1;

    /**
     * CM原文在SessionCMs里面的索引位置
     */
    public static final int INDEX_CMLIST = 0;

    /**
     * CM的key值保存位置
     */
    public static final int INDEX_CMSTIME = 1;

    /**
     * 用于保存SessionCMInfo的key值
     */
    public static final String SESSION_CM_STORE = "CM_STORE";

    /**
     * 用于保存SessionCMInfo中相关CM的顺序
     */
    public static final String SESSION_CM_INDEX = "CM_INDEX";

    /**
     * 动态CM产生后，时间保存位置，方便后续再次产生CM
     */
    public static final String SESSION_TIMESTAMP = "CM_TIMESTAMP";

    /**
     * 一半的起始长度为3位开始
     */
    public static final int HALF_INDEX_START = 3;

    /**
     * 取cookieKey一半取3位
     */
    public static final int HALF_LENGTH = 3;

    /**
     * 另一半的取值末尾为9位
     */
    public static final int HALF_INDEX_END = 9;

    /**
     * Cookie值的长度
     */
    public static final int COOKIE_KEY_LENTGH = 12;

    /**
     * md5截取长度
     */
    public static final int MD5_INCWIDTH = 4;

    /**
     * AZ验证码长度，md5位数+前后各取4位的长度
     */
    public static final int AZ_LENGTH = 40;

    /**
     * 发送后台CM数据时，单个列表CM个数
     */
    public static final int LIST_MOD = 3;

    /**
     * mhtml攻击标识
     */
    public static final String MHTML_FLAG = "%0d%0a";

    /**
     * 默认的加密key
     */
    public static final String DEFAULT_ENCRYKEY = "cipher";

    /**
     * session中保存的CM最大值，如果超过该值不保存
     */
    public static int SESSION_CM_MAX_SIZE = 1500000;

    /**
     * private constructor.
     */
    private SecurityCheckConst() {

    }

    /**
     * require.js路径
     */
    public static final String REQUIRE_JS = "/assets/scripts/require.js";
    /**
     * starter.js路径
     */
    public static final String STARTER_JS = "/assets/scripts/ecp.starter.js";
}
