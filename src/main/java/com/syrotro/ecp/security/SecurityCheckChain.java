/*
 * Runs a list of ISecurityCheck instances in the order they were added and reports whether all
 * passed. Checks are registered through addSecurityCheck, which returns the chain so calls can be
 * chained. doAction then evaluates them, stopping at the first failure: it logs that check's class
 * name with the request and returns false. An empty chain returns true.
 */
package com.syrotro.ecp.security;

import com.syrotro.ecp.security.util.SecurityCheckUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * <pre>
 * 功能说明：
 * 相关安全检查操作类
 * @see ISecurityCheck
 * </pre>
 */
public class SecurityCheckChain implements ISecurityCheck {
    /**
     * 安全检查集合，添加完成后，通过统一访问执行安全检查
     * @see ISecurityCheck
     */
    private List<ISecurityCheck> checkList = new LinkedList<ISecurityCheck>();

    /**
     * 功能：添加相关安全检查 <br>
     * @param check 相关安全检查操作
     * @return 返回this，方便连写
     */
    public SecurityCheckChain addSecurityCheck(ISecurityCheck check) {
        checkList.add(check);
        return this;
    }

    /** 
     * 功能：执行相关安全检查，遇到第一个不通过的检查即记录日志并停止 <br>
     * @param request 需要检查的请求上下文
     * @return 所有检查是否通过
     * @see com.syrotro.ecp.security.ISecurityCheck#doAction(javax.servlet.http.HttpServletRequest)
     */
    @Override
    public boolean doAction(HttpServletRequest request) {
        Iterator<ISecurityCheck> it = checkList.iterator();
        boolean isAllPass = true;
        while (it.hasNext()) {
            ISecurityCheck sc = it.next();
            boolean sign = sc.doAction(request);
            if (!sign) {
                // Only the simple class name is logged: for a check class com.example.FooCheck,
                // index points at the last dot and the message becomes "[FooCheck] not pass.".
                int index = sc.getClass().getName().lastIndexOf(".");
                StringBuffer messageInfo = new StringBuffer("[").append(sc.getClass().getName().substring(index + 1)).
                        append("] not pass.");
                SecurityCheckUtil.printRequestLogInfo(request, messageInfo.toString());
                isAllPass = false;
                break;
            }
        }
        return isAllPass;
    }
}
