package com.syrotro.ecp.security;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 功能说明：
 * 安全检查接口
 * </pre>
 */
public interface ISecurityCheck {
    /**
     * 功能：执行相关安全检查，返回检查是否通过 <br>
     */
    public boolean doAction(HttpServletRequest request);
}
