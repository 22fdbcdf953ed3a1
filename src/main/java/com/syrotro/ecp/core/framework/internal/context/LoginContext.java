/*
 * Holds one login session: tenant, user, login organization and date, client IP and browser,
 * token, locale, time zone and owner ids, and the context service caches it per token. Most
 * members are plain get/set. The exceptions are the organization id, converted on set, and the
 * locale. The locale is kept both as a Locale and as a string that setLocale writes together and
 * changeLocalStr normalizes.
 */
package com.syrotro.ecp.core.framework.internal.context;

import com.syrotro.ecp.core.framework.context.ILoginContext;
import com.syrotro.ecp.core.framework.tool.OrgUtil;
import com.syrotro.ecp.service.date.EcpDate;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginContext implements ILoginContext {
    private static final Logger LOGGER = LoggerFactory.getLogger(LoginContext.class);
	private static final long serialVersionUID = 1L;
	private String tenantId;
	private String userId;
	private String userName;
	private String userDisplayName;
	private String loginOrgId;
	private String loginOrgName;
	private String ownerAppId;
	private EcpDate loginDate;
	private String ip;
	private String tokenId;
	private Locale locale;
	private String localeStr;
	private String uniqueKey;
	private TimeZone timeZone;
	private Integer userType;
	private String loginBrowser;
	private String ownerId;

	public String getIp() {
		return this.ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public EcpDate getLoginDate() {
		return this.loginDate;
	}
	public void setLoginDate(EcpDate loginDate) {
		this.loginDate = loginDate;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserDisplayName() {
		return this.userDisplayName;
	}
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
	public String getLoginOrgId() {
		return this.loginOrgId;
	}
	public void setLoginOrgId(String loginOrgId) {
        // Stored through OrgUtil.INSTANCE.dwdhToOrgId, as in BusinessContext.setOrgId, so the
        // stored id can differ from the argument.
        this.loginOrgId = OrgUtil.INSTANCE.dwdhToOrgId(loginOrgId);
	}
	public String getLoginOrgName() {
		return loginOrgName;
	}
	public void setLoginOrgName(String loginOrgName) {
		this.loginOrgName = loginOrgName;
	}
	public String getOwnerAppId() {
		return ownerAppId;
	}
	public void setOwnerAppId(String ownerAppId) {
		this.ownerAppId = ownerAppId;
	}
	

	public String getTokenId() {
		return tokenId;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// Shallow copy: the locale, time zone and login date objects are shared with the clone,
		// which EcpDataContext.clone reaches from the same package.
		return super.clone();
	}
    @Override
    public Locale getLocale() {
        // localeStr takes priority and overwrites the locale field on every read. For example,
        // "zh_CN" gives Locale("zh", "CN"). A value without "_" gives a language-only locale.
        if(StringUtil.isNotEmpty(localeStr)){
            String arr[] = localeStr.split("_");
            this.locale = arr.length > 1 ? new Locale(arr[0], arr[1]) : new Locale(arr[0]);
            return this.locale;
        } else{//兼容jdk1.6
            // Without a locale string the stored Locale is returned. A null one yields a new zh_CN
            // Locale that is not stored, and any exception from touching the stored one gives the
            // same fallback.
            try{
                if(this.locale != null){
                    this.locale.hashCode();
                }else {
                    return new Locale("zh", "CN");
                }
                return this.locale;
            }catch(Exception e){
                return new Locale("zh", "CN");
            }
        }
    }
    
    public void setLocale(Locale locale) {
        // Keeps both forms in step: localeStr becomes locale.toString() without passing through
        // changeLocalStr, and a null Locale clears it, after which getLocale falls back to zh_CN.
        this.locale = locale;
        if(locale != null){
            this.localeStr = locale.toString();
        }else{
            this.localeStr = null;
        }
    }
    
    @Override
    public String getLocaleStr() {
        // Normalized on read as well as on write, because setLocale can store a string that
        // bypassed setLocaleStr.
        return this.changeLocalStr(this.localeStr);
    }
    
    public void setLocaleStr(String localeStr) {
        this.localeStr = this.changeLocalStr(localeStr);
    }
    @Override
    public String getUniqueKey() {
        return uniqueKey;
    }
    public void setUniqueKey(String uniqueKey){
        this.uniqueKey = uniqueKey;
    }
    @Override
    public TimeZone getTimeZone() {
        return timeZone;
    }
    public void setTimeZone(TimeZone timeZone){
        this.timeZone = timeZone;
    }
    @Override
    public String getTenantId(){
        return this.tenantId;
    }
    public void setTenantId(String tenantId){
        this.tenantId = tenantId;
    }
    public Integer getUserType() {
        return userType;
    }
    public void setUserType(Integer userType) {
        this.userType = userType;
    }
    @Override
    public String getLoginBrowser() {
        return loginBrowser;
    }
    public void setLoginBrowser(String loginBrowser){
        this.loginBrowser = loginBrowser;
    }
    public void setOwnerId(String ownerId){
        this.ownerId = ownerId;
    }
    public String getOwnerId(){
        return this.ownerId;
    }
    // 国际化标准为lower_upper
    private String changeLocalStr(String localeStr){
        // Only a value with exactly one "_" is rewritten, so "EN_us" becomes "en_US". Blank
        // values, values without "_" such as "zh-CN", and values with more parts such as "zh_CN_x"
        // come back unchanged.
        if (!StringUtils.isBlank(localeStr)) {
            String[] strsArray = localeStr.split("_");
            if (strsArray.length == 2){
                return strsArray[0].toLowerCase() + "_" + strsArray[1].toUpperCase();
            }
        }
        
        return localeStr;
    }
}
