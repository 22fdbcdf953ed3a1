/*
 * Fetches one configuration item with a single HTTP GET against the Nacos open API and hands the
 * response body to ConfigUtil.processMessage. It registers no listener, so later changes are not
 * applied. It also neither checks nor sets the shared started flag, so every call fetches again.
 */
package com.syrotro.ecp.core.boot.web.config.adapter;

import com.syrotro.ecp.core.boot.web.config.ConfigUtil;
import com.syrotro.ecp.core.boot.web.config.HttpClientUtil;

import java.net.URLEncoder;

import org.apache.commons.lang3.StringUtils;

public class NacosConfigHttpAdapter extends AbastractConfigAdapter {
    
    private static final HttpClientUtil httpClient = HttpClientUtil.getDefaultInstance();

    public NacosConfigHttpAdapter(String newServerAddr, String newDataId, String newGroupId, String newNamespace,
            String newUsername, String newPassword) {
        super(newServerAddr, newDataId, newGroupId, newNamespace, newUsername, newPassword);
    }

    @Override
    public void configStart() {
        
        // A blank namespace becomes public, so the tenant parameter is always sent.
        if(StringUtils.isBlank(namespace)){
            namespace = DEFAULT_NAMESPACE;//设置默认命名空间
        }
        
        try {
            //拼装访问地址
            StringBuilder param = new StringBuilder();
            // Each value is URL-encoded as UTF-8; for example, group A B is sent as A+B.
            param.append(serverAddr).append("/nacos/v1/cs/configs?dataId=")
            .append(URLEncoder.encode(dataId, "UTF-8"))
            .append("&group=")
            .append(URLEncoder.encode(groupId, "UTF-8"))
            .append("&tenant=")
            .append(URLEncoder.encode(namespace, "UTF-8"))
            .append("&username=")
            .append(URLEncoder.encode(username, "UTF-8"));
            
            // 日志中输出的地址不含密码
            String maskedUrl = param.toString() + "&password=******";
            
            // The masked copy is taken before the password is appended, so only the request itself
            // carries the password.
            param.append("&password=")
            .append(URLEncoder.encode(password, "UTF-8"));
            
            String configUrl = param.toString();
            
            String configInfo = httpClient.doGet(configUrl);
            if (logger.isInfoEnabled()) {
                logger.info("初始化nacos config[configUrl:" + maskedUrl + ",返回值:" + configInfo + "]");
            }
            ConfigUtil.processMessage(configInfo);
        } catch (Exception e) {
            // Any failure, including in the HTTP call, is only logged, and startup continues
            // without the item.
            if (logger.isErrorEnabled()) {
                logger.error("初始化nacos http config异常", e);
            }
        }
    }

}
