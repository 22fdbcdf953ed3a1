/*
 * A rule whose matches check returns true for every request, so nothing is filtered out.
 */
package com.syrotro.ecp.core.mapp.rules;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述 此规则接受所有请求。
 * <p>
 */
public class AcceptEverythingRule extends BaseRule {

    public boolean matches(HttpServletRequest request) {
        return true;
    }

}
