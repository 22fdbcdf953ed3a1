/*
 * Holds token constants; the timeout is 365 days, which is 31,536,000,000 milliseconds.
 */
package com.syrotro.ecp.mapp.login.consts;

public class TokenConst {
    /** 令牌主题(令牌用途) */
    public static final String TOKEN_SUBJECT = "令牌";
    /** 令牌有效时长 */
    public static final long TOKEN_TIME_OUT = 1000*60*60*24*365L;
}
