/*
 * Thin entry point for callers that need the login security checks. It hands the request, login
 * map and response straight to the injected check context and returns whether every check passed.
 */
package com.syrotro.ecp.mapp.login.impl.context.check;

import com.syrotro.ecp.mapp.login.domain.model.RespLoginData;
import com.syrotro.ecp.mapp.login.service.context.ILoginSecurityCheckContext;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class LoginSecurityCheckProcessor {
    @Autowired
    private ILoginSecurityCheckContext checkChain;

    public boolean isAllCheckPass(HttpServletRequest request, Map<String, Object> loginMap, RespLoginData rd)
            throws IOException {
        return checkChain.doAction(request, loginMap, rd);
    }

}
