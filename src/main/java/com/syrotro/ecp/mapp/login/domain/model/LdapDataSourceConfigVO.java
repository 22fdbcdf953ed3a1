/*
 * Reads LDAP connection settings from a Properties object into fields that have only getters. A
 * comma-separated url value becomes an array of addresses, and base, user and password are
 * trimmed. A key whose value fails StringUtil.isNotEmpty leaves its field null, and a null
 * Properties throws a RuntimeException.
 */
package com.syrotro.ecp.mapp.login.domain.model;

import com.syrotro.ecp.service.tool.ConvertUtil;
import com.syrotro.ecp.service.tool.StringUtil;

import java.util.Properties;

public class LdapDataSourceConfigVO {

    private String[] urls;
    private String base;
    private String user;
    private String password;

    /**
     * <B>方法名称:</B>模型对象配置数据<br> 
     * @param props 配置属性
     */
    public LdapDataSourceConfigVO(Properties props){
        if(props == null){
            throw new RuntimeException("配置属性为空");
        }
        String url = ConvertUtil.toString(props.get("url"));
        if(StringUtil.isNotEmpty(url)){
            this.urls = url.trim().split(",");
        }
        String base = ConvertUtil.toString(props.get("base"));
        if(StringUtil.isNotEmpty(base)){
            this.base = base.trim();
        }
        String user = ConvertUtil.toString(props.get("user"));
        if(StringUtil.isNotEmpty(user)){
            this.user = user.trim();
        }
        String password = ConvertUtil.toString(props.get("password"));
        if(StringUtil.isNotEmpty(password)){
            this.password = password.trim();
        }
    }

    public String[] getUrls() {
        return urls;
    }

    public String getBase() {
        return base;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

}
