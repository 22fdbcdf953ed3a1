/*
 * Runs the registered ILoginSecurityCheck beans in turn over the same login map and response. It
 * stops at the first check that fails and logs that check's class name together with the caller's
 * host and request URL.
 */
package com.syrotro.ecp.mapp.login.impl.context.check;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.service.context.ILoginSecurityCheck;
import com.syrotro.ecp.mapp.login.service.context.ILoginSecurityCheckContext;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginSecurityCheckContext implements ILoginSecurityCheckContext {
    private static final Logger LOG = LoggerFactory.getLogger(LoginSecurityCheckContext.class);

    @Autowired
    private List<ILoginSecurityCheck> checkList;

    @Override
    public boolean doAction(HttpServletRequest request, Map<String, Object> loginMap, RespLoginData rd) {
        // With an empty list the loop does nothing and the login passes.
        boolean isAllPass = true;
        for (ILoginSecurityCheck sc : this.checkList) {
            // 当前处理器不通过
            if (!sc.doAction(loginMap, rd)) {
                // The simple class name is cut from the full one, so a failing LoginPasswordCheck
                // logs as "[LoginPasswordCheck] not pass."
                int index = sc.getClass().getName().lastIndexOf(".");
                StringBuffer messageInfo =  new StringBuffer("[").append(sc.getClass().getName().substring(index + 1)).append("] not pass.");
                printRequestLogInfo(request, messageInfo.toString());
                isAllPass = false; // 设置标志值为FALSE
                break;
            }
        }
        return isAllPass;

    }

    public static void printRequestLogInfo(HttpServletRequest request, String message) {
      // The query string, when present, is appended with its '?' so the logged URL matches what
      // the client sent.
      String queryString = request.getQueryString() == null ? "" : "?" + request.getQueryString();
      String outputMsg = "IP[" + request.getRemoteHost() + "]" + message + ":" + request.getRequestURL() + queryString;
      printLogInfo(outputMsg);
    }
    
    public static void printLogInfo(String message) {
      if(LOG.isInfoEnabled()) {
        LOG.info(message);
      }
    }
}
