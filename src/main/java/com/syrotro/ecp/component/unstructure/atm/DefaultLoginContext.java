/*
 * Provides a minimal ILoginContext that carries only a user id and a user name. Every other getter
 * returns null. LoginContextUtil uses it as the fallback login, filled from the ATMConfig
 * defaults.
 */
package com.syrotro.ecp.component.unstructure.atm;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.service.date.EcpDate;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 默认的登录上下文实现
 *
 */
public class DefaultLoginContext implements ILoginContext {

    private String pUserId;
    private String pUserName;

    /**
     * Both values are stored as given and may be null when the config keys are absent.
     */
    public DefaultLoginContext(String userId, String userName) {
        this.pUserId = userId;
        this.pUserName = userName;
    }


    public String getIp() {
        return null;
    }

    public Locale getLocale() {
        return null;
    }

    public String getLoginBrowser() {
        return null;
    }

    public EcpDate getLoginDate() {
        return null;
    }

    @Override
    public String getLoginOrgId() {
        return null;
    }

    public String getLoginOrgName() {
        return null;
    }

    public String getOwnerAppId() {
        return null;
    }

    public String getOwnerId() {
        return null;
    }

    public String getTenantId() {
        return null;
    }

    public TimeZone getTimeZone() {
        return null;
    }

    @Override
    public String getTokenId() {
        // A null token makes the ATMContext factories skip HTTPClientUtil.setToken.
        return null;
    }

    public String getUniqueKey() {
        return null;
    }

    public String getUserDisplayName() {
        return null;
    }

    @Override
    public String getUserId() {
        return this.pUserId;
    }

    @Override
    public String getUserName() {
        return this.pUserName;
    }

    public Integer getUserType() {
        return null;
    }

    public String getLocaleStr() {
        return null;
    }

}
