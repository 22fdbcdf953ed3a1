/*
 * Builds a fixed chain of six request checks and runs it at most once per passing request,
 * recording the outcome in the isChecked request attribute. Order matters because the chain stops
 * at the first failure, so later checks do not run once an earlier one rejects the request.
 */
package com.syrotro.ecp.security;

import com.syrotro.ecp.security.check.CSRFAttackCheck;
import com.syrotro.ecp.security.check.DirectoryTraversalCheck;
import com.syrotro.ecp.security.check.ReplayAttackCheck;
import com.syrotro.ecp.security.check.SourceCodeExposeCheck;
import com.syrotro.ecp.security.check.WebInjectionCheck;
import com.syrotro.ecp.security.check.XssAttackCheck;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 功能说明：
 * 本类逻辑封装安全检查的具体执行.
 * </pre>
 */
public final class SecurityCheckProcessor {

    /**
     * private constructor.
     */
    private SecurityCheckProcessor() {

    }

    /**
     * 功能：执行相关安全检查 <br>
     * @param request 需要检查的请求上下文
     * @return 检查是否通过
     * @throws IOException 声明的IO异常
     */
    public static boolean isAllCheckPass(HttpServletRequest request) throws IOException {
        // Stays true when the request is already marked "true", so repeated calls on one request
        // skip every check.
        boolean isAllPass = true;
        SecurityCheckChain chain = new SecurityCheckChain();
        //同一请求已检查过则不再重复执行安全检查
        if (!"true".equals(request.getAttribute("isChecked"))) {
            //目录穿越检查
            chain.addSecurityCheck(new DirectoryTraversalCheck())
            //WEB服务器原生态请求伪装
            .addSecurityCheck(new WebInjectionCheck())
            //源代码泄露检查
            .addSecurityCheck(new SourceCodeExposeCheck())
            //防止重放攻击
            .addSecurityCheck(new ReplayAttackCheck())
            //CSRF检查
            	.addSecurityCheck(new CSRFAttackCheck())
            //XSS检查
            	.addSecurityCheck(new XssAttackCheck());
            
            	
            //执行添加所有的安全检查，如通过则赋值返回
            if (!chain.doAction(request)) {
                isAllPass = false;
            }
            // Stores "true" or "false"; only "true" suppresses later runs, so a request that
            // failed is checked again on the next call.
            request.setAttribute("isChecked", String.valueOf(isAllPass));
        }
        return isAllPass;
    }
}
